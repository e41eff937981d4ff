package com.ellevia.sequitimer.service;

/**
 * Typed to TimerService; the nested factory interface is typed the same way.
 */
public interface ServiceInjector
    extends d.c.b_2<TimerService> {

    interface ServiceInjectorFactory extends d.c.b_2.b_3<TimerService> { }
}
