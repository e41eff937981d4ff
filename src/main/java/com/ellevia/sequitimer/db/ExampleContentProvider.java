/*
 * Answers read, insert and delete requests for example entries by handing them to a lazily
 * injected TimerDao. Reads route on the uri's shape: the static matcher maps the bare collection,
 * a numeric segment, a text segment, and two- or three-segment paths to five TimerDao queries.
 * Each query gets the caller's projection, selection and sort order unchanged.
 */
package com.ellevia.sequitimer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

/** Content provider for the example entries, backed by {@link TimerDao}. */
public class ExampleContentProvider extends ContentProvider {

    /** Base content uri of the example entries. */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.ellevia.sequitimer.examples.contentprovider/examples");

    /** Defined uri paths for query capabilities.*/
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Children are tried in the order added, so a digit-only segment such as examples/42
        // matches code 20 before the text pattern can, while examples/abc gets 30.
        uriMatcher.addURI("com.ellevia.sequitimer.examples.contentprovider", "examples", 10);
        uriMatcher.addURI("com.ellevia.sequitimer.examples.contentprovider", "examples/#", 20);
        uriMatcher.addURI("com.ellevia.sequitimer.examples.contentprovider", "examples/*", 30);
        // Segment count decides between these two patterns: examples/a/b gives 50 and
        // examples/a/b/c gives 40.
        uriMatcher.addURI("com.ellevia.sequitimer.examples.contentprovider", "examples/*/*/*", 40);
        uriMatcher.addURI("com.ellevia.sequitimer.examples.contentprovider", "examples/*/*", 50);
    }

    /**
     * Package-private and null until ensureInjected has run.
     */
    TimerDao database;

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Must come before the switch because every branch dereferences database.
        ensureInjected();
        switch (uriMatcher.match(uri)) {
            case 10:
                return database.queryColumns(projection, selection, selectionArgs, sortOrder);
            case 20:
                return database.queryItemsSearch(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            case 30:
                return database.queryItemsFiltered(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            // For examples/x/y/z this passes y and z; the first wildcard segment x is not used.
            case 40:
                // second-to-last and last path segments
                return database.queryJoined(uri.getPathSegments().get(uri.getPathSegments().size() - 2),
                        uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            case 50:
                return database.queryItemsOrdered(uri.getLastPathSegment(), projection, selection, selectionArgs, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureInjected();
        // The uri argument only appears in the error message; values go straight to insertExample.
        long id = database.insertExample(values);
        // Only a positive id counts as success, so 0 or a negative id throws below; the
        // notification targets CONTENT_URI plus the id, not the request uri.
        if (id > 0) {
            Uri insertedUri = ContentUris.withAppendedId(CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(insertedUri, null);
            return insertedUri;
        }
        throw new SQLiteException("Failed to insert record into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureInjected();
        // The uri is not consulted, so the selection alone limits which rows go, and no change
        // notification is sent.
        return database.deleteMatching(selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Injects the database if it has not been injected yet. */
    private void ensureInjected() {
        if (database == null) {
            dagger.android.AndroidInjection.inject(this);
        }
    }
}
