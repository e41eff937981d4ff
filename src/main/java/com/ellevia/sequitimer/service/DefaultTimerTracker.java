/*
 * Keeps the running state of a timer sequence for TimerService: phase, start time, overtime start
 * and the sum of started durations. It stores nothing about the current item itself, because it
 * reads and writes the repository's selection. Sounds come from the current item, and only with
 * useListSounds fall back to the list-level sounds of the repository's tree. Repeat count and
 * count come from the parent item, with 1 when there is none.
 */
package com.ellevia.sequitimer.service;

import android.util.Log;

import com.ellevia.sequitimer.TimerPhase;
import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.model.TimerTree;

public class DefaultTimerTracker
    implements TimerTracker {

    /**
     * Holds what TimerService last stored: the milliseconds left from each tick, the full duration
     * after restartCurrent, or the clock reading when an item finishes. resumeTimer counts down
     * from this value.
     */
    private long startTime = 0;
    // when set, the list's own sounds stand in for sounds the item lacks
    protected boolean useListSounds = false;
    /**
     * Clock reading that TimerService stores when the last item ends and overtime begins.
     */
    private long interval = 0;
    /**
     * Starts idle; TimerService changes it through updateState.
     */
    private TimerPhase state = TimerPhase.idle;
    private TimerRepository repository;
    /**
     * Sum of the durations of items started since the last rewind; TimerService adds each item's
     * duration as it applies the item.
     */
    private long elapsed;

    private long getStartOffset(TimerItem item) {
        return repository.getTree().getStartOffset(item);
    }

    /**
     * Flattens the tree and zeroes elapsed, then returns the repository's selected item for
     * TimerService to start; it does not move the selection.
     */
    public TimerItem rewind() {
        TimerItem item;
        getTree().flatten();
        elapsed = 0;
        item = getCurrentItem();
        getStartOffset(item);
        return item;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Starts from the item's end sound. Only with the useListSounds flag: the list's alarm sound when
     * done, then its end sound.
     * May return null.
     */
    public String getEndSound(boolean done) {
        String sound = null;

        if (getCurrentItem() != null) {
            sound = getCurrentItem().getEndSound();
        }
        if (useListSounds) {
            // Example with useListSounds: an item without an end sound gets the list alarm sound
            // when it is last (done), otherwise the list end sound. A non-null item sound is kept
            // in every case, since both fallbacks need null.
            if (done && (sound == null)) {
                sound = getTree().getAlarmSound();
            }
            if (sound == null) {
                sound = getTree().getEndSound();
            }
        }
        return sound;
    }

    public DefaultTimerTracker(TimerRepository repository) {
        this.repository = repository;
        Log.d(DefaultTimerTracker.class.getSimpleName(),
                "Constructing");
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setState(TimerPhase state) {
        this.state = state;
    }

    /**
     * The current item is the repository selection, so moving it here also changes what other
     * users of the repository see as selected.
     */
    public void setCurrentItem(TimerItem item) {
        repository.setSelected(item);
    }

    public void addElapsed(Long duration) {
        elapsed += duration;
    }

    public TimerItem getCurrentItem() {
        return repository.getSelected();
    }

    public void setInterval(long now) {
        interval = now;
    }

    /**
     * Reads the parent item's position as the repeat count; 1 when nothing is selected or the
     * selected item's children have no parent.
     */
    public int getRepeatCount() {
        TimerItem p = getParentItem();
        return (p != null) ? p.getPosition() : 1;
    }

    public long getInterval() {
        return interval;
    }

    public TimerPhase getState() {
        return state;
    }

    /**
     * Stores the current item's full duration as the start time, so a later resume counts the
     * whole item again; a current item is required.
     */
    public void restartCurrent() {
        setStartTime(getCurrentItem().getDuration());
    }

    public long getElapsed() {
        return elapsed;
    }

    /**
     * Parent item's counter, or 1 when there is no parent or no selection.
     */
    public int getCount() {
        TimerItem p = getParentItem();
        return (p != null) ? p.getCounter() : 1;
    }

    /**
     * A current item must exist; its start sound is read without a null check.
     */
    public String getStartSound() {
        String sound = getCurrentItem().getStartSound();
        if ((sound == null) && useListSounds) {
            sound = getTree().getStartSound();
        }
        return sound;
    }

    /**
     * A null from the tree is what makes TimerService treat the finishing item as the last one.
     */
    public TimerItem getNextItem() {
        return getTree().getNextItem(
                getCurrentItem(), false);
    }

    private TimerTree<TimerItem, ItemFilter> getTree() {
        return repository.getTree();
    }

    /**
     * Taken from getParent of the current item's children collection; null when nothing is
     * selected.
     */
    public TimerItem getParentItem() {
        return (getCurrentItem() != null) ?
                getCurrentItem().getChildren().
                        getParent() : null;
    }
}
