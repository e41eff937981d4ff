/*
 * Ticker backed by Android's CountDownTimer, ticking every 50 ms and forwarding each tick to one
 * TickListener. start cancels any running timer before creating a new one, so only one countdown
 * is live at a time, and each start replaces the listener. Every fifth tick is flagged as a
 * redraw, which is about every 250 ms.
 */
package com.ellevia.sequitimer.service;

import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import com.ellevia.sequitimer.model.TickListener;

public class CountdownTicker
    implements Ticker {

    private CountDownTimer createTimer(long time) {
        return new CountDownTimer(time, 50L) {

            // Ticks since the last redraw; set back to 0 when it reaches 5.
            private int ticks = 0;

            @Override
            public void onFinish() {
                // Reads the listener field when the timer finishes, so it goes to whichever
                // listener the latest start stored.
                listener.onFinished();
            }

            @Override
            public void onTick(long time) {
                // Example: ticks 1 to 4 report redraw false, tick 5 reports true and resets the
                // count, and tick 6 starts again at 1.
                ticks++;
                // redraw on every fifth tick
                final boolean redraw =
                        (ticks == 5);
                if (redraw) {
                    ticks = 0;
                }
                listener.onTick(time, redraw);
            }

        };
    }

    private CountDownTimer countDown = null;
    private TickListener listener = null;

    /**
     * Milliseconds since boot, not counting deep sleep; TimerService stores this as the start time
     * when an item finishes.
     */
    public long now() {
        return SystemClock.uptimeMillis();
    }

    public void start(long time, TickListener listener) {
        this.listener = listener;
        if (countDown != null) {
            countDown.cancel();
        }
        countDown = createTimer(time);
        countDown.start();
    }

    public CountdownTicker() {
        Log.d(CountdownTicker.class.getSimpleName(),
                "Constructing");
    }

    /**
     * Only valid after start: countDown is used without a null check and then cleared, so a second
     * cancel without a start in between would fail.
     */
    public void cancel() {
        countDown.cancel();
        countDown = null;
    }
}
