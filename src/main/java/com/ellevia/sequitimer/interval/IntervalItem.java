/*
 * Models one timer step: a duration with label, description, speech and sound options, and a
 * repeat count. When repeat is above 1 the item is a group whose own nested IntervalList plays
 * that many times. The item keeps the list holding it, from which it derives its depth, index and
 * parent row id, and its nested list points back to it as parent. Setters for saved values raise a
 * dirty flag only on a real change. A playback counter of repetitions left is refilled by select
 * and lowered by countDown, both called from IntervalList navigation.
 */
package com.ellevia.sequitimer.interval;

import android.os.Bundle;

import com.ellevia.sequitimer.Counter;
import com.ellevia.sequitimer.model.ItemBuilder;
import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerTree;

import java.io.Serializable;

public class IntervalItem implements Serializable, TimerItem {
    private int id; // row id

    private int intervalListId;
    private Long timeMs;       // time in milliseconds
    private Boolean pauseAfter;
    private String label;
    private String description;
    private int repeat;          // number of times to repeat this entry
    /**
     * Runtime state for a group: select refills it from repeat and countDown lowers it; it never
     * marks the item dirty and is not written to a bundle.
     */
    private int counter;         // the number of repetitions remaining
    /**
     * Items nested under this one, returned by getItems; the constructor makes this item the
     * list's parent so nested items can reach back here.
     */
    private IntervalList children; // child items of this list
    /**
     * getChildren returns this owner list, not the nested items; IntervalList.add fills it in when
     * the item is stored.
     */
    private TimerTree<TimerItem, ItemFilter> owner;         // list holding this item
    /**
     * Set by setOrder and stepped by toggle and reset; not saved in a bundle.
     */
    private int flatIndex;      // position in a linear list
    private Boolean speakLabel;
    private Boolean speakDescription;
    private String customStartSound;
    private String customEndSound;
    /**
     * Only setters of saved values raise it; row id, sequence id, counter, flatIndex and adapter
     * fields never do.
     */
    private boolean isDirty; // set when a field value changes
    private int adapterPosition;
    /**
     * Read by getDepth only when the item has no owner list, as after a bundle restore.
     */
    private int adapterLevel;  // in tree hierarchy

    /**
     * The start sound defaults to an empty string while the end sound defaults to null, so
     * valuesDiffer treats a later null differently for each.
     */
    private IntervalItem() {
        this.id = 0;
        this.intervalListId = 0;
        this.timeMs = 0L;
        this.pauseAfter = false;
        this.label = "";
        this.description = "";
        this.repeat = 1; // assume not grouped
        this.counter = 1;
        this.flatIndex = -1;
        this.speakLabel = false;
        this.speakDescription = false;
        this.customStartSound = "";
        this.customEndSound = null;
        this.isDirty = false;
        this.adapterPosition = -1;
        this.adapterLevel = -1;
        this.children = new IntervalList();
        this.children.setParent(this);
    }

    /**
     * order becomes the sequence id (intervalListId), not flatIndex.
     */
    private IntervalItem(int id, int order, Long time, Boolean pauseAfter, String label, String description) {
        this(time, pauseAfter, label, description);
        this.id = id;
        this.intervalListId = order;
    }

    /**
     * setLevel marks the item dirty whenever repeat differs from the default 1, for example repeat
     * 3.
     */
    private IntervalItem(int id, int order, Long time, Boolean pauseAfter, String label, String description, int repeat) {
        this(id, order, time, pauseAfter, label, description);
        setLevel(repeat);
    }

    /**
     * Restores on top of constructor defaults, so counter starts at 1 and the nested list is
     * empty, whatever the source item held.
     */
    private IntervalItem(Bundle bundle) {
        this();
        setExtras(bundle);
    }

    /**
     * Fields are assigned directly, so these four values never mark the item dirty.
     */
    private IntervalItem(Long time, Boolean pauseAfter, String label, String description) {
        this();
        this.timeMs = time;
        this.pauseAfter = pauseAfter;
        this.label = label;
        this.description = description;
    }

    /**
     * level stores the computed depth rather than adapterLevel, so an unowned item restored from
     * this bundle reports the same depth; counter, flatIndex, nested items and owner are not
     * written.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("time_ms", this.timeMs);
        bundle.putString("label", this.label);
        bundle.putString("description", this.description);
        bundle.putBoolean("pause_after", this.pauseAfter);
        bundle.putInt("repeat", this.repeat);
        bundle.putBoolean("speak_label", this.speakLabel);
        bundle.putBoolean("speak_desc", this.speakDescription);
        bundle.putString("sound_begin", this.customStartSound);
        bundle.putString("sound_end", this.customEndSound);
        bundle.putBoolean("dirty", this.isDirty);
        bundle.putInt("interval_id", this.intervalListId);
        bundle.putInt("_id", this.id);
        bundle.putInt("level", getDepth());
        bundle.putInt("position", this.adapterPosition);
        return bundle;
    }

    /**
     * Restores all fields from a bundle.
     */
    @Override
    public void setExtras(Bundle bundle) {
        // Absent string keys come back null. Absent "_id" and "interval_id" come back 0. A missing
        // "level" leaves -1, which getDepth treats as depth 0.
        this.timeMs = bundle.getLong("time_ms", 0L);
        // Fields with no key (counter, flatIndex, nested items, owner) keep their current values,
        // and values are assigned directly, so only the saved dirty flag decides isChanged.
        this.pauseAfter = bundle.getBoolean("pause_after", false);
        this.label = bundle.getString("label");
        this.description = bundle.getString("description");
        this.repeat = bundle.getInt("repeat", 1);
        this.speakLabel = bundle.getBoolean("speak_label", false);
        this.speakDescription = bundle.getBoolean("speak_desc", false);
        this.customStartSound = bundle.getString("sound_begin");
        this.customEndSound = bundle.getString("sound_end");
        this.intervalListId = bundle.getInt("interval_id");
        this.id = bundle.getInt("_id");
        this.isDirty = bundle.getBoolean("dirty");
        this.adapterPosition = bundle.getInt("position", -1);
        this.adapterLevel = bundle.getInt("level", -1);
    }

    @Override
    public void setSequenceId(int position) {
        this.intervalListId = position;
    }

    @Override
    public void setSpeakDescription(Boolean enabled) {
        // Marks dirty only when valuesDiffer reports a change; setting the same value again leaves
        // the flag as it was.
        if (valuesDiffer(this.speakDescription, enabled)) {
            this.isDirty = true;
        }
        this.speakDescription = enabled;
    }

    @Override
    public void setDescription(String description) {
        if (valuesDiffer(this.description, description)) {
            this.isDirty = true;
        }
        this.description = description;
    }

    @Override
    public void setEndSound(String soundName) {
        if (valuesDiffer(this.customEndSound, soundName)) {
            this.isDirty = true;
        }
        this.customEndSound = soundName;
    }

    @Override
    public void toggle() {
        // From the default -1 a toggle gives 0 and a following reset returns it to -1.
        this.flatIndex++;
    }

    @Override
    public void reset() {
        this.flatIndex--;
    }

    @Override
    public void setStartSound(String soundPath) {
        if (valuesDiffer(this.customStartSound, soundPath)) {
            this.isDirty = true;
        }
        this.customStartSound = soundPath;
    }

    @Override
    public void setSpeakLabel(Boolean speakLabel) {
        if (valuesDiffer(this.speakLabel, speakLabel)) {
            this.isDirty = true;
        }
        this.speakLabel = speakLabel;
    }

    @Override
    public void setOrder(int order) {
        // Writes flatIndex, not the sequence id that setSequenceId changes.
        this.flatIndex = order;
    }

    @Override
    public void setCounter(int counter) {
        // Playback state only, so the dirty flag is left alone.
        this.counter = counter;
    }

    @Override
    public void setPauseAfter(boolean pauseAfter) {
        if (this.pauseAfter != pauseAfter) {
            this.isDirty = true;
        }
        this.pauseAfter = pauseAfter;
    }

    @Override
    public void setTitle(String title) {
        if (valuesDiffer(this.label, title)) {
            this.isDirty = true;
        }
        this.label = title;
    }

    /**
     * This writes the row id, which getRowId returns.
     */
    @Override
    public void setRowId(int id) {
        this.id = id;
    }

    @Override
    public void setLevel(int repeat) {
        // Stores the repeat count that getPosition returns; above 1 the item is treated as a group
        // in IntervalList navigation and timing.
        if (this.repeat != repeat) {
            this.isDirty = true;
        }
        this.repeat = repeat;
    }

    @Override
    public String toString() {
        return "IntervalItem{" +
                "id=" + id +
                ", intervalListId=" + intervalListId +
                ", time=" + timeMs +
                ", pauseAfter=" + pauseAfter +
                ", label='" + label + '\'' +
                ", description='" + description + '\'' +
                ", repeat=" + repeat +
                ", counter=" + counter +
                ", children=" + children.size() +
                ", owner=" + (owner == null ? "null" : owner.size()) +
                ", flatIndex=" + flatIndex +
                ", speakLabel=" + speakLabel +
                ", speakDescription=" + speakDescription +
                ", customStartSound='" + customStartSound + '\'' +
                ", customEndSound='" + customEndSound + '\'' +
                ", isDirty=" + isDirty +
                ", adapterPosition=" + adapterPosition +
                ", adapterLevel=" + adapterLevel +
                '}';
    }

    /**
     * True when exactly one side is null or equals reports a difference: (null, null) gives false,
     * ("", null) gives true, and ("a", "a") gives false.
     */
    public static boolean valuesDiffer(Object oldValue, Object newValue) {
        return (oldValue == null && newValue != null)
                || (oldValue != null && newValue == null)
                || (oldValue != null && !oldValue.equals(newValue));
    }

    @Override
    public int getDepth() {
        // Recurses through owner lists: an item nested in a group that sits in a top-level list
        // gets the group's depth 0 plus 1, so 1. An owned item in a list without a parent is depth
        // 0 whatever adapterLevel holds.
        if (owner != null) {
            if (owner.getParent() != null) {
                return owner.getParent().getDepth() + 1;
            } // else assume top-level if no parent
        } else if (adapterLevel >= 0) { // from bundle
            return adapterLevel;
        }
        return 0;
    }

    @Override
    public int getCounter() {
        return counter;
    }

    @Override
    public void setDuration(long l) {
        // Long.equals compares against the boxed argument, so only a different millisecond value
        // marks the item dirty.
        if (!this.timeMs.equals(l)) {
            this.isDirty = true;
        }
        this.timeMs = l;
    }

    @Override
    public int getId() {
        // Position found by indexOf in the owner list; with no owner, or when the owner does not
        // hold this item, the result is -1.
        if (owner != null) {
            return owner.indexOf(this);
        }
        return -1;
    }

    @Override
    public Long getDuration() {
        return timeMs;
    }

    @Override
    public int getFlatIndex() {
        return this.flatIndex;
    }

    @Override
    public int getRowId() {
        return this.id;
    }

    @Override
    public String getTitle() {
        return this.label;
    }

    @Override
    public boolean isChanged() {
        return this.isDirty;
    }

    @Override
    public int getSequenceId() {
        return this.intervalListId;
    }

    @Override
    public Boolean isPauseAfter() {
        return this.pauseAfter;
    }

    @Override
    public int getAdapterPosition() {
        return this.adapterPosition;
    }

    @Override
    public int getLength() {
        return children.size();
    }

    @Override
    public int getPosition() {
        // Returns the repeat count, which IntervalList uses to tell groups (above 1) from plain
        // items.
        return this.repeat;
    }

    @Override
    public int countDown() {
        // Lowers the counter and returns the new value, so a counter of 3 becomes 2 and 2 is
        // returned.
        setCounter(getCounter() - 1);
        return getCounter();
    }

    @Override
    public String getStartSound() {
        return this.customStartSound;
    }

    @Override
    public Boolean isSpeakLabel() {
        return this.speakLabel;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public Boolean isSpeakDescription() {
        return this.speakDescription;
    }

    @Override
    public int getParentId() {
        // Uses the enclosing group's row id when nested, otherwise the shared
        // Counter.value.
        return owner != null && owner.getParent() != null
                ? owner.getParent().getRowId()
                : Counter.value;
    }

    @Override
    public TimerTree<TimerItem, ItemFilter> getChildren() {
        // Returns the owner list that holds this item; the nested items come from getItems.
        return this.owner;
    }

    @Override
    public String getEndSound() {
        return this.customEndSound;
    }

    @Override
    public IntervalList getItems() {
        return this.children;
    }

    @Override
    public String getSpokenText() {
        // if just speaking, disregard label, and return description only
        String title = isSpeakLabel() ? "" + getTitle() : "";
        // With label "Run" and description "Fast", both flags on give "Run. Fast", only the
        // description flag gives "Fast", only the label flag gives "Run", and neither gives an
        // empty string.
        return isSpeakDescription()
                ? title + (!title.equalsIgnoreCase("") ? ". " : "") + getDescription()
                : title;
    }

    @Override
    public boolean isWithin(TimerItem item) {
        TimerItem parent = this;
        // Walks upward from this item through each owner list's parent group until a top-level
        // list, returning true when item is this one or an enclosing group. Every item on the way
        // must have an owner list, since its getChildren is read.
        while (parent != null) {
            if (parent == item) {
                return true;
            }
            parent = parent.getChildren().getParent();
        }
        return false;
    }

    // adds a child item to this item's own list
    @Override
    public boolean addChild(TimerItem item) {
        // IntervalList.add sets the child's owner to this nested list, linking it back for depth
        // and parent id lookups.
        return children.add(item);
    }

    @Override
    public void setChildren(TimerTree<TimerItem, ItemFilter> owner) {
        // Only records the reference; it does not remove the item from any list that held it
        // before.
        this.owner = owner;
    }

    @Override
    public void markUnchanged() {
        this.isDirty = false;
    }

    @Override
    public void select() {
        // Refills counter from repeat. For a group with repeat 3 holding a child with repeat 2,
        // the group's counter becomes 3 and flatten sets the child's to 2. A group with repeat 1
        // leaves its nested counters untouched.
        setCounter(getPosition());
        // reset nested counters of a repeated group
        if (getPosition() > 1) {
            getItems().flatten();
        }
    }

    /**
     * Unset fields keep the defaults below, which mirror the item constructor's defaults.
     */
    public static class Builder implements ItemBuilder {
        private Long timeMs = 0L;       // time in milliseconds
        private Boolean pauseAfter = false;
        private String label = "";
        private String description = "";
        private int id = 0;
        private int intervalListId = 0;
        private int repeat = 1;
        private Boolean speakLabel = false;
        private Boolean speakDescription = false;
        private String customStartSound = "";
        private String customEndSound = null;
        /**
         * Used by build only when no bundle is set, and then the builder's own value fields are
         * ignored.
         */
        private TimerItem sourceItem; // extract values from here
        private Bundle bundle;

        /**
         * This sets the list the item belongs to. setRowId sets the row id.
         */
        @Override
        public ItemBuilder setSequenceId(int id) {
            this.intervalListId = id;
            return this;
        }

        @Override
        public ItemBuilder setTime(long time) {
            this.timeMs = time;
            return this;
        }

        @Override
        public ItemBuilder setExtras(Bundle bundle) {
            this.bundle = bundle;
            return this;
        }

        public ItemBuilder fromItem(TimerItem item) {
            this.sourceItem = item;
            return this;
        }

        @Override
        public ItemBuilder setTitle(String title) {
            this.label = title;
            return this;
        }

        @Override
        public ItemBuilder setSpeakDescription(boolean enabled) {
            this.speakDescription = enabled;
            return this;
        }

        @Override
        public TimerItem build() {
            // A bundle wins over a source item, which wins over the builder fields; only one
            // source is used.
            if (bundle != null) {
                return new IntervalItem(bundle);
            } else if (sourceItem != null) {
                // A copy gets row id 0 and repeat 1, and neither the counter nor the nested items
                // of the source are copied, so a copied group becomes a plain item with an empty
                // nested list.
                IntervalItem item = new IntervalItem(
                        0,
                        sourceItem.getSequenceId(),
                        sourceItem.getDuration(),
                        sourceItem.isPauseAfter(),
                        sourceItem.getTitle(),
                        sourceItem.getDescription(),
                        1
                );
                // Assigned straight to fields, so the copy starts with the dirty flag cleared.
                item.speakLabel = sourceItem.isSpeakLabel();
                item.speakDescription = sourceItem.isSpeakDescription();
                item.customStartSound = sourceItem.getStartSound();
                item.customEndSound = sourceItem.getEndSound();
                return item;
            } else {
                IntervalItem intervalItem = new IntervalItem(
                        this.id,
                        this.intervalListId,
                        this.timeMs,
                        this.pauseAfter,
                        this.label,
                        this.description,
                        this.repeat);
                // The setters mark the new item dirty when a value differs from the constructor
                // default, for example speakLabel true or a null start sound from JSON against the
                // default empty string.
                intervalItem.setSpeakLabel(this.speakLabel);
                intervalItem.setSpeakDescription(this.speakDescription);
                intervalItem.setStartSound(this.customStartSound);
                intervalItem.setEndSound(this.customEndSound);
                return intervalItem;
            }
        }

        @Override
        public ItemBuilder setRepeat(int i) {
            this.repeat = i;
            return this;
        }

        @Override
        public ItemBuilder setEndSound(String text) {
            this.customEndSound = text;
            return this;
        }

        @Override
        public ItemBuilder setSpeakLabel(boolean b) {
            this.speakLabel = b;
            return this;
        }

        public ItemBuilder setRowId(int id) {
            this.id = id;
            return this;
        }

        @Override
        public ItemBuilder setStartSound(String sound) {
            this.customStartSound = sound;
            return this;
        }

        @Override
        public ItemBuilder setPauseAfter(boolean b) {
            this.pauseAfter = b;
            return this;
        }

        @Override
        public ItemBuilder setDescription(String description) {
            this.description = description;
            return this;
        }
    }
}
