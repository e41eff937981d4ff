package com.ellevia.sequitimer;

import com.ellevia.sequitimer.db.TimerDBProvider;

import dagger.android.AndroidInjector;

/**
 * Specializes AndroidInjector for TimerDBProvider and adds no members of its own.
 */
public interface TimerDBProviderInjector extends AndroidInjector<TimerDBProvider> {
    interface TimerDBProviderInjectorBuilder extends AndroidInjector.Factory<TimerDBProvider> { }
}
