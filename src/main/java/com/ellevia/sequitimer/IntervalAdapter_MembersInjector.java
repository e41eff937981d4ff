package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.TimerRepository;

/**
 * Writes the repository straight into IntervalListAdapter's dataSource field.
 */
public final class IntervalAdapter_MembersInjector {
    public static void injectIntervalStore(IntervalListAdapter instance, TimerRepository intervalStore) {
        instance.dataSource = intervalStore;
    }
}
