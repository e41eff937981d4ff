package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.SoundController;
import com.ellevia.sequitimer.model.TimerRepository;

/**
 * These static setters assign TimerPresenter fields directly. Those fields must stay non-private
 * and in this package.
 */
public final class TimerMembersInjector {
    public static void injectTimerServiceManager(TimerPresenter presenter, TimerServiceManager controller) {
        presenter.timerEngine = controller;
    }

    public static void injectTimerRepository(TimerPresenter presenter, TimerRepository preferenceStore) {
        presenter.intervalStore = preferenceStore;
    }

    public static void injectSoundController(TimerPresenter presenter, SoundController adRequestFactory) {
        presenter.alarm = adRequestFactory;
    }
}
