/*
 * State that TimerService reads and writes while running a sequence; DefaultTimerTracker
 * implements it over a TimerRepository whose selection is the current item. rewind returns the
 * item to start, setStartTime holds the remaining or restart time, and setInterval records when
 * overtime began.
 */
package com.ellevia.sequitimer.service;

import com.ellevia.sequitimer.TimerPhase;
import com.ellevia.sequitimer.model.TimerItem;

/**
 * Sequence state shared with TimerService; getNextItem returning null ends the sequence.
 */
public interface TimerTracker {
    long getStartTime();
    void addElapsed(Long duration);
    TimerPhase getState();
    int getCount();
    TimerItem getCurrentItem();
    String getStartSound();
    long getInterval();
    void restartCurrent();
    int getRepeatCount();
    TimerItem rewind();
    void setState(TimerPhase state);
    TimerItem getNextItem();
    void setInterval(long now);
    String getEndSound(boolean done);
    void setCurrentItem(TimerItem left);
    void setStartTime(long startTime);
    long getElapsed();
}
