package com.ellevia.sequitimer.service;

import com.ellevia.sequitimer.TimerPhase;
import com.ellevia.sequitimer.model.TimerItem;

/**
 * Sequence state shared with TimerService; getEffectiveItem returning null ends the sequence.
 */
public interface TimerTracker {
    long getStartTime();
    void addElapsed(Long duration);
    TimerPhase getState();
    int getCount();
    TimerItem getCurrentItem();
    String getTitle();
    long getInterval();
    void restartCurrent();
    int getRepeatCount();
    TimerItem rewind();
    void setState(TimerPhase state);
    TimerItem getEffectiveItem();
    void setInterval(long now);
    String getSpeech(boolean done);
    void setCurrentItem(TimerItem left);
    void setStartTime(long startTime);
    long getElapsed();
}
