package com.ellevia.sequitimer;

import com.ellevia.sequitimer.db.TimerDBProvider;

import d.c.b_2;

/**
 * Specializes b_2 for TimerDBProvider and adds no members of its own.
 */
public interface TimerDBProviderInjector extends b_2<TimerDBProvider> {
    interface TimerDBProviderInjectorBuilder extends b_2.b_3<TimerDBProvider> { }
}
