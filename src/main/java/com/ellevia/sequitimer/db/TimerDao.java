/*
 * Declares the storage contract for timer lists and their items. Reads come back as Android
 * Cursors. Writes take ContentValues, selection strings with arguments, raw field values or
 * TimerItem objects. Other operations move, attach, save or delete items, persist a whole
 * TimerTree under an id, and export to an open FileOutputStream.
 */
package com.ellevia.sequitimer.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerTree;

import java.io.FileOutputStream;

public interface TimerDao {
    Cursor queryByFlag(boolean fullData);

    Cursor queryItems(int intervalId, int parentId);

    Cursor queryColumns(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    long copyList(long id);

    boolean existsByLabel(String label);

    int count();

    int insertItemAt(TimerItem timerItem);

    long insertExample(ContentValues contentValues);

    int insertList(int category, String label, String description, String beginSound, String endSound, String alarm);

    int updateValues(ContentValues contentValues, String selection, String[] selectionArgs);

    /**
     * The four queryItemsX variants share one signature. Only the method chosen decides which rows
     * come back.
     */
    Cursor queryItemsFiltered(String uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Cursor queryItemsAll(String id, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Cursor queryItemsSearch(String id, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Cursor queryItemsOrdered(String language, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    String getLabelById(int id);

    void setSelectedIndex(int index);

    int insertItem(TimerItem timerItem);

    /**
     * id is a boxed Integer, so null is a valid argument at the language level.
     */
    int deleteRows(Integer id, String selection, String[] selectionArgs);

    int findIdByLabel(String label);

    Cursor queryJoined(String uri, String language, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    int deleteMatching(String selection, String[] selectionArgs);

    long insertValues(ContentValues contentValues);

    void deleteItem(int id, int intervalId, int position, int parentId);

    void deleteListItems(int id);

    void moveItem(int from, int to, int intervalId, int id, int parentId);

    void deleteList(int id, boolean keepItems);

    void attachItem(int intervalId, TimerItem item);

    void saveItem(TimerItem item);

    void saveList(TimerTree<TimerItem, ItemFilter> timerTree, int id);

    /**
     * No result or checked exception is declared, so a failed export cannot be reported through
     * this signature.
     */
    void exportTo(FileOutputStream out);
}
