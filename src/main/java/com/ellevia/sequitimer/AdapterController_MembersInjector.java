package com.ellevia.sequitimer;

import com.ellevia.sequitimer.model.TimerRepository;

/**
 * Writes the repository straight into IntervalAdapter's intervalModel field.
 */
public final class AdapterController_MembersInjector {
    public static void setController(IntervalAdapter instance, TimerRepository controller) {
        instance.intervalModel = controller;
    }
}
