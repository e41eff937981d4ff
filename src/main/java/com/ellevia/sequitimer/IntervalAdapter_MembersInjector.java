package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.TimerRepository;

/**
 * Writes the repository straight into IntervalAdapter's intervalModel field.
 */
public final class IntervalAdapter_MembersInjector {
    public static void injectIntervalModel(IntervalAdapter instance, TimerRepository intervalModel) {
        instance.intervalModel = intervalModel;
    }
}
