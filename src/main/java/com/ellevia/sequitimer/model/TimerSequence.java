/*
 * Playback control over a sequence of items: start, pause, resume, skip, rewind and stop. It also
 * answers queries about the current item, the repeat count and the running state, and loads a list
 * by id or by subroot and name.
 */
package com.ellevia.sequitimer.model;

import com.ellevia.sequitimer.views.ChoiceItem;

import java.util.List;

public interface TimerSequence {
    boolean isFinished();
    boolean hasNext();
    boolean isActive();
    void advance();
    List<ChoiceItem> getViews();
    void refreshViews();
    void next();
    void pause();
    void resume();
    void setTime(long time);
    void skip();
    void clear();
    void loadList(int listId);
    void setCurrentIndex(int idx);
    void load(String subroot, String name, DataObserver observer);
    void reset();
    int getRepeat();
    void rewind();
    TimerItem getCurrent();
    void stopAll();
    void start();
    boolean isRunning();
}
