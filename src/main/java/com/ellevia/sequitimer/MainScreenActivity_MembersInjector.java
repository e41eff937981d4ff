package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.TimerSequence;

/**
 * These setters write MainScreenActivity's fields directly, so the fields must stay non-private.
 */
public final class MainScreenActivity_MembersInjector {
    public static void setSequence(MainScreenActivity instance, TimerSequence sequence) {
        instance.sequence = sequence;
    }

    public static void setAdapter(MainScreenActivity instance, IntervalListAdapter adapter) {
        instance.adapter = adapter;
    }
}
