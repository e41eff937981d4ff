/*
 * Countdown callbacks: CountdownTicker passes onTick the milliseconds left and a redraw flag, then
 * calls onFinished.
 */
package com.ellevia.sequitimer.model;

public interface TickListener {
    void onTick(long time, boolean redraw);
    void onFinished();
}
