package com.ellevia.sequitimer.model;

import android.os.Bundle;

/**
 * One timer entry; its children and items are TimerTrees filtered by ItemFilter.
 */
public interface TimerItem {
    int getDepth();
    TimerTree<TimerItem, ItemFilter> getChildren();
    int getRepeatCount();
    void setRepeatCount(int repeatCount);
    String getLabel();
    Bundle toBundle();
    int getPosition();
    void setSequenceId(int pos);
    Boolean isDone();
    TimerTree<TimerItem, ItemFilter> getItems();
    void markUnchanged();
    boolean isAncestorOf(TimerItem item);
    String getSpeech();
    void setNote(String note);
    void setExtras(Bundle extras);
    String getSound();
    void reset();
    int getTotal();
    void setDuration(long itemTime);
    boolean containsItem(TimerItem item);
    void setSpeaking(boolean speaking);
    int getRepeat();
    void setRunning(Boolean running);
    void setEnabled(Boolean enabled);
    int getFlatIndex();
    void setLabel(String label);
    void setSpeech(String speech);
    void setOrder(int order);
    void toggle();
    String getTitle();
    void setChildren(TimerTree<TimerItem, ItemFilter> items);
    void select();
    /**
     * Boxed, but TimerService unboxes it into a long, so null throws NullPointerException there.
     */
    Long getDuration();
    void setSoundName(String soundName);
    int getLength();
    Boolean isVibrate();
    int getLevel();
    void setLevel(int level);
    int getId();
    int getOrder();
    /**
     * Boxed, but TimerService unboxes it, so null throws there.
     */
    Boolean isRunning();
    boolean isChanged();
    int getTotalCount();
    void setCounter(int counter);
    String getNotes();
}
