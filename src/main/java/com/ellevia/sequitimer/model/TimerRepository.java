package com.ellevia.sequitimer.model;

import com.ellevia.sequitimer.views.ChoiceItem;

import java.util.ArrayList;

/**
 * Holds the timer tree together with selection, observers and per-index running state.
 */
public interface TimerRepository {
    void addItem(TimerItem item);
    void refresh();
    int findIndex(int pos, String where, String args);
    Long getTotalTime();
    void removeItem(TimerItem item);
    int getLevelAt(int pos);
    void move(int src, int dest);
    String getName();
    void removeAt(int index);
    int indexOf(String title);
    void select(int idx);
    ArrayList<ChoiceItem> getPlayableViews(boolean refresh);
    int getOffset();
    int getCurrentIndex();
    int getCount();
    TimerItem getItem(int pos);
    void clearAll();
    long getTime();
    void add2(TimerItem item);
    int getSize();
    void setName(String name);
    void reset();
    void setDepth(int offset);
    void setSpeed(int speed);
    TimerTree<TimerItem, ItemFilter> getTree();
    void setSelectedIndex(int index);
    void addObserver(DataObserver observer);
    void setRunning(int idx, boolean running);
    /**
     * DefaultTimerTracker treats this as the current item and sets the current item through add2.
     */
    TimerItem getSelected();
    int getSelectedIndex();
    TimerItem getAt(int idx);
}
