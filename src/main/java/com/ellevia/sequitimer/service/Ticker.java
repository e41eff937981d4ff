/*
 * Countdown clock: start runs a duration in milliseconds against a listener, and cancel stops it;
 * now reads the current time.
 */
package com.ellevia.sequitimer.service;

import com.ellevia.sequitimer.model.TickListener;

public interface Ticker {
    void start(long time, TickListener listener);
    void cancel();
    long now();
}
