/*
 * Creates interval item builders that are empty, filled from the current row of a database Cursor,
 * or filled from a JSON object, and creates empty IntervalList trees. Cursor columns and JSON keys
 * share the same names, and neither path sets the sequence id, so it stays at the builder default
 * of 0.
 */
package com.ellevia.sequitimer.interval;

import android.database.Cursor;

import com.ellevia.sequitimer.model.ItemBuilder;
import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerTree;

import org.json.JSONException;
import org.json.JSONObject;

public class IntervalFactory {

    public static ItemBuilder newBuilder() {
        return new IntervalItem.Builder();
    }

    public static ItemBuilder fromCursor(Cursor cursor) {
        IntervalItem.Builder builder = new IntervalItem.Builder();
        // The cursor must sit on a row holding all ten named columns. Integer flags count as true
        // only when stored as 1.
        builder.setRowId(cursor.getInt(cursor.getColumnIndex("_id"))); // item id
        builder.setTime(cursor.getLong(cursor.getColumnIndex("time_ms")));
        builder.setPauseAfter(cursor.getInt(cursor.getColumnIndex("pause_after")) == 1);
        builder.setTitle(cursor.getString(cursor.getColumnIndex("label")));
        builder.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        builder.setRepeat(cursor.getInt(cursor.getColumnIndex("repeat")));
        builder.setSpeakLabel(cursor.getInt(cursor.getColumnIndex("speak_label")) == 1);
        builder.setSpeakDescription(cursor.getInt(cursor.getColumnIndex("speak_desc")) == 1);
        builder.setStartSound(cursor.getString(cursor.getColumnIndex("sound_begin")));
        builder.setEndSound(cursor.getString(cursor.getColumnIndex("sound_end")));
        return builder;
    }

    /**
     * time_ms, pause_after, label, description and repeat are required, and a missing one throws
     * JSONException. Absent sound keys give null, absent speak flags give false, and no row id is
     * read, so the item builds with id 0.
     */
    public static ItemBuilder fromJson(JSONObject array) throws JSONException {
        ItemBuilder builder = new IntervalItem.Builder();
        builder.setTime(array.getLong("time_ms"));
        builder.setPauseAfter(array.getBoolean("pause_after"));
        builder.setTitle(array.getString("label"));
        builder.setDescription(array.getString("description"));
        builder.setRepeat(array.getInt("repeat"));
        builder.setStartSound(array.has("sound_begin") ? array.getString("sound_begin") : null);
        builder.setEndSound(array.has("sound_end") ? array.getString("sound_end") : null);
        builder.setSpeakLabel(array.has("speak_label") && array.getBoolean("speak_label"));
        builder.setSpeakDescription(array.has("speak_desc") && array.getBoolean("speak_desc"));
        return builder;
    }

    public static TimerTree<TimerItem, ItemFilter> newList() {
        // Each call returns a new empty top-level list with no parent.
        return new IntervalList();
    }
}
