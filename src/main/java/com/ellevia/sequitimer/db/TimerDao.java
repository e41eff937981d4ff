package com.ellevia.sequitimer.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerTree;

import java.io.FileOutputStream;

/**
 * Storage operations for timer rows. Each returned Cursor is open, and the caller closes it once
 * done.
 */
public interface TimerDao {
    Cursor queryByFlag(boolean modifiedOnly);

    Cursor queryRange(int from, int to);

    /**
     * Arguments follow the usual Android query order: projection, selection, its arguments, then
     * sort order.
     */
    Cursor queryColumns(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    long getTimeOf(long id);

    boolean existsByLabel(String label);

    int count();

    int updateItem(TimerItem timerItem);

    long insertExample(ContentValues contentValues);

    int updateRows(int id, String repeat, String indicatesChange, String selected, String time, String deleted);

    int updateValues(ContentValues contentValues, String selection, String[] selectionArgs);

    /**
     * The four queryItems variants share one signature. Only the method chosen decides which rows
     * come back.
     */
    Cursor queryItemsFiltered(String sql, String[] selectionArgs, String modifiedField, String[] selectionGroupingArgs, String sortColumn);

    Cursor queryItemsAll(String sql, String[] selectionArgs, String s, String[] strings, String sortOrder);

    Cursor queryItemsSearch(String sql, String[] selectionArgs, String s, String[] strings, String sortOrder);

    Cursor queryItemsOrdered(String sql, String[] selectionArgs, String s, String[] strings, String sortOrder);

    String getLabelById(int id);

    void setSelectedIndex(int index);

    int deleteItem(TimerItem timerItem);

    int deleteRows(Integer id, String modifiedField, String[] selectionGroupingArgs);

    int deleteByName(String label);

    Cursor queryJoined(String table, String projection, String[] selection, String selectionArgs, String[] sortColumn, String s);

    int deleteMatching(String s, String[] strings);

    long insertValues(ContentValues contentValues);

    void updatePositions(int id, int position, int modifiedField, int selectionGroupingArgs);

    void markDeleted(int id);

    void updateCounters(int id, int counter, int modifiedField, int selectionGroupingArgs, int sortColumn);

    void setDirtyFlag(int id, boolean i);

    void attachItem(int id, TimerItem index);

    void saveItem(TimerItem item);

    void saveList(TimerTree<TimerItem, ItemFilter> timerTree, int id);

    /**
     * The stream is supplied by the caller, so its lifetime stays with the caller.
     */
    void exportTo(FileOutputStream out);
}
