package com.ellevia.sequitimer.model;

import java.util.List;

/**
 * A List of items that also carries a name, texts and total time.
 */
public interface TimerTree<T, TA> extends List<T> {
    String getDescription();
    void move(int sel, int index);
    void setName(String name);
    void setNote(String note);
    void setSound(String sound);
    T addItem(T item);
    void removeItem(TA filter);
    T get(int sel);
    String getName();
    /**
     * Returns long, unlike List.indexOf, which returns int.
     */
    long indexOfItem(T item);
    T getParent();
    long getTotalTime();
    T addItem(T item, boolean createCopy);
    T getLast();
    void setTitle(String title);
    void flatten();
    void insertItem(final int index, TA filter);
    T getFirst();
    String getSummary();

    boolean add(T item);
    void add(int index, T field);
    void clear();
    T remove(int index);

    int size();
}
