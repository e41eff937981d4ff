/*
 * One step in a tree of timer steps. It carries a duration, title, description, start and end
 * sounds, speech flags and a pause-after flag, and its children are a TimerTree. TimerService uses
 * the duration to time the countdown, the sounds and spoken text when the step starts or ends, and
 * the row id in progress reports. getChildren().getParent() gives the item DefaultTimerTracker
 * treats as the parent; that item's position and counter are reported as the repeat count and
 * count.
 */
package com.ellevia.sequitimer.model;

import android.os.Bundle;

public interface TimerItem {
    int countDown();
    TimerTree<TimerItem, ItemFilter> getChildren();
    int getDepth();
    void setRowId(int id);
    String getEndSound();
    Bundle toBundle();
    int getPosition();
    void setSequenceId(int pos);
    Boolean isSpeakDescription();
    TimerTree<TimerItem, ItemFilter> getItems();
    void markUnchanged();
    boolean addChild(TimerItem item);
    String getDescription();
    void setTitle(String title);
    void setExtras(Bundle extras);
    String getSpokenText();
    void reset();
    int getParentId();
    void setDuration(long itemTime);
    boolean isWithin(TimerItem item);
    void setPauseAfter(boolean pauseAfter);
    int getRowId();
    void setSpeakLabel(Boolean speakLabel);
    void setSpeakDescription(Boolean speakDescription);
    int getFlatIndex();
    void setDescription(String description);
    void setStartSound(String sound);
    void setOrder(int order);
    void toggle();
    String getTitle();
    void setChildren(TimerTree<TimerItem, ItemFilter> items);
    void select();
    Long getDuration();
    void setEndSound(String sound);
    int getLength();
    Boolean isSpeakLabel();
    int getAdapterPosition();
    void setLevel(int level);
    int getId();
    int getSequenceId();
    /**
     * Boxed; TimerService unboxes it into the boolean that decides whether the next item waits
     * paused.
     */
    Boolean isPauseAfter();
    boolean isChanged();
    int getCounter();
    void setCounter(int counter);
    String getStartSound();
}
