package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.SoundController;
import com.ellevia.sequitimer.model.TimerRepository;

import d.b_2;

/**
 * These static setters assign TimerPresenter fields directly. Those fields must stay non-private
 * and in this package.
 */
public final class TimerMembersInjector implements b_2<TimerPresenter> {
    public static void setController(TimerPresenter presenter, TimerServiceManager controller) {
        presenter.timerEngine = controller;
    }

    public static void setPreferenceStore(TimerPresenter presenter, TimerRepository preferenceStore) {
        presenter.intervalStore = preferenceStore;
    }

    public static void setAdRequestFactory(TimerPresenter presenter, SoundController adRequestFactory) {
        presenter.alarm = adRequestFactory;
    }
}
