/*
 * Serves timer lists through a content provider whose authority and base uri come from
 * getAuthority and getContentUri, with storage work delegated to a lazily injected TimerDao.
 * onCreate fills the per-instance matcher with a collection pattern and a numeric item pattern,
 * and the other methods branch on it. Insert on the collection adds a row, while insert on an item
 * copies that list. Insert, delete and update notify the content resolver so cursors registered by
 * query can refresh; delete does so only when rows were removed.
 */
package com.ellevia.sequitimer.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Content provider for the timer lists.
 */

public class TimerDBProvider extends ContentProvider {
    public static String getAuthority() {
        // Yields "com.ellevia.sequitimer.googleplay.provider"; getContentUri must build the
        // same authority or its uris will not match.
        return "com.ellevia.sequitimer" + "." + "googleplay".toLowerCase() + ".provider";
    }
    public static String getContentUri() {
        return "content://" + "com.ellevia.sequitimer" +
                "." + "googleplay".toLowerCase() + ".provider" + "/timerlist";
    }

    /**
     * Match codes; the matcher returns -1 for any other uri.
     */
    private static final int TIMERLISTS = 100;
    private static final int TIMERLISTS_ITEM = 110;
    /**
     * Empty until onCreate adds the two patterns, so every match relies on onCreate having run
     * first.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Uri baseUri = Uri.parse(getContentUri());
    TimerDao database;

    @Override
    public boolean onCreate() {
        uriMatcher.addURI(getAuthority(), "timerlist", TIMERLISTS);
        uriMatcher.addURI(getAuthority(), "timerlist/#", TIMERLISTS_ITEM);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ensureInjected();
        int uriType = uriMatcher.match(uri);
        String id = null;

        // Only the item form sets id, so timerlist/5 passes "5"; the collection form and any uri
        // the matcher does not know query with a null id.
        if (TIMERLISTS_ITEM == uriType) {
            id = uri.getLastPathSegment();
        }
        Cursor cursor = database.queryItemsAll(id, projection, selection, selectionArgs, sortOrder);
        // Registering on the request uri lets notifyChange calls from insert, delete and update
        // reach this cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // The collection uri gives
        // vnd.android.cursor.dir/com.ellevia.sequitimer.googleplay.provider.lists; unmatched uris
        // give null.
        switch(uriMatcher.match(uri)) {
            case TIMERLISTS:
                return "vnd.android.cursor.dir/" + getAuthority() + ".lists";
            case TIMERLISTS_ITEM:
                return "vnd.android.cursor.item/" + getAuthority() + ".list";
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureInjected();
        Log.d("SequiTimer", uri.toString());
        long row;
        switch(uriMatcher.match(uri)) {
            case TIMERLISTS:
                // The notification goes to the new row's uri built from baseUri, not to the
                // request uri.
                row = database.insertValues(values);
                Uri insertedUri = Uri.withAppendedPath(baseUri, "/" + row);
                getContext().getContentResolver().notifyChange(insertedUri, null);
                return insertedUri;
            // Values are ignored here; the returned uri carries the result of copyList. A digit
            // string past the long range makes Long.valueOf throw NumberFormatException.
            case TIMERLISTS_ITEM:
                String id = uri.getLastPathSegment();
                long timerId = Long.valueOf(id);
                row = database.copyList(timerId);
                // Observers of the source list's uri are notified, not those of the copy.
                getContext().getContentResolver().notifyChange(uri, null);
                return Uri.withAppendedPath(baseUri, "/" + row);
        }
        throw new IllegalArgumentException("Unknown Uri");
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        ensureInjected();
        int rows;
        Integer id = null;
        switch(uriMatcher.match(uri)) {
            case TIMERLISTS_ITEM:
                String timer_id = uri.getLastPathSegment();
                // For timerlist/7 this passes 7 to deleteRows; a digit string beyond the int range
                // makes Integer.valueOf throw NumberFormatException.
                id = Integer.valueOf(timer_id);
                // falls through
            case TIMERLISTS:
                // The collection form arrives with a null id, so only where and whereArgs limit
                // the deletion.
                rows = database.deleteRows(id, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri");
        }
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
        ensureInjected();
        int rows;
        switch(uriMatcher.match(uri)) {
            // Only the collection form can be updated; an item uri such as timerlist/7 throws
            // below.
            case TIMERLISTS:
                rows = database.updateValues(contentValues, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri");
        }
        // Observers are notified even when rows is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    private void ensureInjected() {
        if (database == null) {
            dagger.android.AndroidInjection.inject(this);
        }
    }
}
