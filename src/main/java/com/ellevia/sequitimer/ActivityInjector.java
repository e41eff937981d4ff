package com.ellevia.sequitimer;

import d.c.b_2;

/**
 * Specializes b_2 for TimerApplication and adds no members of its own.
 */
public interface ActivityInjector extends b_2<TimerApplication> {
    abstract class ActivityInjectorBuilder extends b_2.a_2<TimerApplication> {
    }
}
