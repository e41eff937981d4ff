package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.TimerRepository;

/**
 * Writes the repository straight into IntervalListAdapter's dataSource field.
 */
public final class IntervalListAdapter_MembersInjector {
    public static void injectDataSource(IntervalListAdapter instance, TimerRepository dataSource) {
        instance.dataSource = dataSource;
    }
}
