package com.ellevia.sequitimer;

import d.c.b_2;

/**
 * Fixes the type parameter of b_2 to Intervals, and does the same for b_3.
 */
public interface IntervalsSource extends b_2<Intervals> {
    interface IntervalsSourceListener extends b_3<Intervals> { }
}
