/*
 * Builds TimerPresenter instances for Dagger. The view controller goes into the constructor, then
 * the sound controller, repository and service manager are set through TimerMembersInjector. Each
 * of the four dependencies comes from its own Provider.
 */
package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.SoundController;
import com.ellevia.sequitimer.model.TimeViewController;
import com.ellevia.sequitimer.model.TimerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SequenceFactory implements Factory<TimerPresenter> {
   private final Provider<TimeViewController> viewControllerProvider;

   private final Provider<SoundController> soundControllerProvider;

   private final Provider<TimerRepository> repositoryProvider;

   private final Provider<TimerServiceManager> serviceManagerProvider;

  public SequenceFactory(Provider<TimeViewController> viewControllerProvider,
      Provider<SoundController> soundControllerProvider, Provider<TimerRepository> repositoryProvider,
      Provider<TimerServiceManager> serviceManagerProvider) {
    this.viewControllerProvider = viewControllerProvider;
    this.soundControllerProvider = soundControllerProvider;
    this.repositoryProvider = repositoryProvider;
    this.serviceManagerProvider = serviceManagerProvider;
  }

  @Override
  public TimerPresenter get() {
    // Every call to get() asks each provider again, so whether instances are shared depends on how
    // those providers are scoped.
    TimerPresenter presenter = provideInstance(viewControllerProvider.get());
    TimerMembersInjector.injectSoundController(presenter, soundControllerProvider.get());
    TimerMembersInjector.injectTimerRepository(presenter, repositoryProvider.get());
    TimerMembersInjector.injectTimerServiceManager(presenter, serviceManagerProvider.get());
    return presenter;
  }

  /**
   * Returns a presenter with only its view controller set. get() adds the other three members.
   */
  public static TimerPresenter provideInstance(TimeViewController viewController) {
    return new TimerPresenter(viewController);
  }

  /**
   * Static entry point that does the same as calling the constructor with the four providers.
   */
  public static SequenceFactory create(Provider<TimeViewController> viewControllerProvider,
      Provider<SoundController> soundControllerProvider, Provider<TimerRepository> repositoryProvider,
      Provider<TimerServiceManager> serviceManagerProvider) {
    return new SequenceFactory(viewControllerProvider, soundControllerProvider, repositoryProvider, serviceManagerProvider);
  }



}
