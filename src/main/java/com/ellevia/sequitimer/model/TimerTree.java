/*
 * A List of items that also carries list-level sounds, a label and a parent item. Navigation
 * helpers give the next, previous, first and last item, start offsets and the total time. TA is
 * the filter type for visitAll and visitItems. DefaultTimerTracker relies on flatten,
 * getStartOffset, getNextItem and the sound getters.
 */
package com.ellevia.sequitimer.model;

import java.util.List;

public interface TimerTree<T, TA> extends List<T> {
    String getAlarmSound();
    void move(int sel, int index);
    void setEndSound(String sound);
    void setStartSound(String sound);
    void setLabel(String label);
    T getPreviousItem(T item);
    void visitAll(TA filter);
    T get(int sel);
    String getStartSound();
    long getStartOffset(T item);
    T getParent();
    long getTotalTime();
    T getNextItem(T item, boolean forward);
    T getLast();
    void setAlarmSound(String sound);
    void flatten();
    void visitItems(final int level, TA filter);
    T getFirst();
    String getEndSound();

    boolean add(T item);
    void add(int index, T field);
    void clear();
    T remove(int index);

    int size();
}
