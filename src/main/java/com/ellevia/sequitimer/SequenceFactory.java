package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.SoundController;
import com.ellevia.sequitimer.model.TimeViewController;
import com.ellevia.sequitimer.model.TimerRepository;

import d.d.c_2;

import e.a.a_2;

/**
 * Builds a TimerPresenter: the view controller is passed to the constructor, and the sound
 * controller, repository and service manager are set afterwards.
 */
public final class SequenceFactory implements c_2<TimerPresenter> {
   private final a_2<TimeViewController> viewControllerProvider;

   private final a_2<SoundController> soundControllerProvider;

   private final a_2<TimerRepository> repositoryProvider;

   private final a_2<TimerServiceManager> serviceManagerProvider;

  public SequenceFactory(a_2<TimeViewController> viewControllerProvider,
      a_2<SoundController> soundControllerProvider, a_2<TimerRepository> repositoryProvider,
      a_2<TimerServiceManager> serviceManagerProvider) {
    this.viewControllerProvider = viewControllerProvider;
    this.soundControllerProvider = soundControllerProvider;
    this.repositoryProvider = repositoryProvider;
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public TimerPresenter get() {
    // Every call builds a new presenter and calls get() on each provider field again.
    TimerPresenter presenter = provideInstance(viewControllerProvider.get());
    TimerMembersInjector.injectSoundController(presenter, soundControllerProvider.get());
    TimerMembersInjector.injectTimerRepository(presenter, repositoryProvider.get());
    TimerMembersInjector.injectTimerServiceManager(presenter, serviceManagerProvider.get());
    return presenter;
  }

  /**
   * Only the constructor runs here; the three member injections happen in get().
   */
  public static TimerPresenter provideInstance(TimeViewController viewController) {
    return new TimerPresenter(viewController);
  }

  public static SequenceFactory create(a_2<TimeViewController> viewControllerProvider,
      a_2<SoundController> soundControllerProvider, a_2<TimerRepository> repositoryProvider,
      a_2<TimerServiceManager> serviceManagerProvider) {
    return new SequenceFactory(viewControllerProvider, soundControllerProvider, repositoryProvider, serviceManagerProvider);
  }



}
