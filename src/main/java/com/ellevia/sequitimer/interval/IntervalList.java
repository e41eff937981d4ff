/*
 * Holds an ordered list of timer items, either top level or nested under a group item recorded as
 * parent, and links each stored item back to it as owner. Navigation walks the items as a flat
 * sequence of leaves. getNextItem and getPreviousItem dive into groups whose repeat is above 1 and
 * climb back out through parent links, and getNextItem uses the group's counter to replay a nested
 * list before moving on. Time totals and start offsets multiply nested durations by repeat counts.
 * Sound names are stored and returned unchanged.
 */
package com.ellevia.sequitimer.interval;

import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerTree;

import java.util.ArrayList;

public class IntervalList extends ArrayList<TimerItem> implements TimerTree<TimerItem, ItemFilter> {
    private String startSound;
    private String endSound;
    /**
     * The group item this list is nested under; null for a top-level list, where upward navigation
     * and offsets stop.
     */
    private TimerItem parent = null;
    private String alarmSound;

    @Override
    public void setEndSound(String sound) {
        this.endSound = sound;
    }

    public void setParent(TimerItem parent) {
        this.parent = parent;
    }

    @Override
    public long getTotalTime() {
        var time = 0L;
        TimerItem item;
        for (var it = 0; it < size(); it++) {
            item = get(it);
            // A group with repeat above 1 counts its nested total times its repeat and ignores its
            // own duration: [A 10, G repeat 3 over (B 5, C 5)] gives 10 + 10 × 3 = 40.
            if (item.getPosition() > 1) {
                time += item.getItems().getTotalTime() * (item.getPosition());
            } else {
                time += item.getDuration();
            }
        }
        return time;
    }

    @Override
    public String getStartSound() {
        return startSound;
    }

    @Override
    public TimerItem getNextItem(TimerItem item, boolean forward) {
        if (item != null) {
            if (item.getChildren() != this) {
                // item belongs to another list
                return item.getChildren().getNextItem(item, forward);
            } else {
                var i = indexOf(item) + 1;
                if (i < size()) {
                    // sibling
                    item = get(i);
                    if (item.getPosition() > 1) {
                        // dive to first item under nested grouping
                        return item.getItems().getFirst();
                    }
                    return item;
                } else if (getParent() != null) {
                    // past the last item of a nested list
                    var direction = (forward ? getParent().getCounter() - 1 : getParent().countDown()); // decrements the counter unless forward
                    // With forward false and a group of repeat 3 whose counter is 3, the end of
                    // the nested list is reached three times: countDown gives 2 and then 1, which
                    // restart the list, then 0, which refills the counter through select and moves
                    // on. With forward true the counter is only read, so repeated calls give the
                    // same answer.
                    if (direction > 0) {
                        // repetitions left: start this list over
                        return getFirst();
                    } else {
                        // counter depleted: continue after the parent
                        if (!forward) {
                            // reset the group's counters
                            getParent().select();
                        }
                        return getParent().getChildren().getNextItem(getParent(), forward);
                    }
                } else {
                    // End of a top-level list: there is no next item.
                    return null;
                }
            }
        }
        // A null item starts from the first leaf of this list, or null when the list is empty.
        return getFirst();

    }

    @Override
    public String getEndSound() {
        return endSound;
    }

    @Override
    public String getAlarmSound() {
        return alarmSound;
    }

    @Override
    public TimerItem getFirst() {
        // return first searchable item;
        TimerItem item = null;
        if (size() > 0) {
            item = get(0);
            // Only groups with repeat above 1 are entered; a group with repeat 1 is returned
            // itself, matching how getTotalTime counts it.
            if (item.getPosition() > 1) {
                item = item.getItems().getFirst(); /*recurse*/
            }
        }
        return item;
    }

    @Override
    public long getStartOffset(TimerItem item) {
        // Works on the item's own owner list, which need not be this list.
        var tree = item.getChildren();
        var parent = tree.getParent();
        var childIndex = tree.indexOf(item);
        var time = 0L;
        long subtotal;
        TimerItem nextItem;
        if (parent != null) {
            // For parent repeat 3 over [A 5, B 10] and item B, A adds 5 × 2 = 10 and B adds 10 × 3
            // = 30, giving 40: the rest of the first pass plus two full passes. The full repeat
            // count is used, not the remaining counter, and time outside the enclosing list is not
            // counted.
            for (var i = 0; i < childIndex; i++) {
                nextItem = tree.get(i);
                subtotal = (nextItem.getPosition() > 1 ? (nextItem.getItems().getTotalTime() * nextItem.getPosition()) : nextItem.getDuration());
                // preceding siblings run again in the remaining repeats of the parent
                time += subtotal * (parent.getPosition() - 1);
            }
        }
        // accumulate time from this item and the following siblings
        for (var i = childIndex; i < tree.size(); i++) {
            nextItem = tree.get(i);
            subtotal = (nextItem.getPosition() > 1 ? (nextItem.getItems().getTotalTime() * nextItem.getPosition()) : nextItem.getDuration());
            time += (parent != null ? parent.getPosition() : 1) * subtotal;
        }
        return time;
    }

    @Override
    public TimerItem getLast() {
        // return last searchable item;
        var item = size() > 0 ? get(size() - 1) : null;
        if (item != null && item.getPosition() > 1) {
            item = item.getItems().getLast(); /*recurse*/
        }
        return item;
    }

    @Override
    public void setStartSound(String sound) {
        this.startSound = sound;
    }

    @Override
    public TimerItem getParent() {
        return parent;
    }

    @Override
    public boolean add(TimerItem item) {
        // The owner is set before appending here and after inserting in the indexed add; either
        // way a stored item points back to this list.
        item.setChildren(this);
        return super.add(item);
    }

    @Override
    public void add(int index, TimerItem item) {
        super.add(index, item);
        item.setChildren(this);
    }

    @Override
    public void visitItems(int level, ItemFilter filter) {
        TimerItem item;
        var cont = true;
        var it = 0;
        while (cont && it < this.size()) {
            item = this.get(it);
            if (item.getPosition() > 1) {
                // A false from accept ends this loop after the current item, but that group's
                // nested items are still visited, and a false inside a nested list stops only that
                // nested list.
                cont = filter.accept(level, item);
                item.getItems().visitItems(level + 1, filter);
            } else {
                cont = filter.accept(level, item);
            }
            it++;
        }
    }

    @Override
    public void move(int fromIndex, int toIndex) {
        // toIndex counts positions after the removal: move(0, 2) on [A, B, C] gives [B, C, A].
        // Re-adding sets the owner to this list again.
        TimerItem item = this.remove(fromIndex);
        this.add(toIndex, item);
    }

    @Override
    public void flatten() {
        TimerItem item;
        for (int i = 0; i < size(); i++) {
            item = get(i);
            // select refills each counter from its repeat count and passes down through the nested
            // lists of groups.
            item.select();
        }
    }

    @Override
    public TimerItem getPreviousItem(TimerItem item) {
        if (item != null) {
            // look in the list that holds the item
            var index = item.getChildren().indexOf(item);
            // An item missing from its owner list, or first in a top-level list, gives null.
            if (index >= 0) {
                if (index > 0) { // provided index is not first of current list
                    TimerItem nextItem = item.getChildren().get(index - 1);
                    if (nextItem.getPosition() > 1) {
                        // dive to last item under nested grouping
                        return nextItem.getItems().getLast();
                    }
                    return nextItem;
                } else if (item.getChildren().getParent() != null) {
                    // first in a nested list: step back from the parent group
                    return item.getChildren().getPreviousItem(item.getChildren().getParent());
                }
            }
        }
        return null;
    }

    @Override
    public void visitAll(ItemFilter filter) {
        visitItems(0, filter);
    }

    @Override
    public void setLabel(String label) {

    }

    @Override
    public void setAlarmSound(String sound) {
        this.alarmSound = sound;
    }
}
