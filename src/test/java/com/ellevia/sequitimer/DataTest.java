/*
 * Robolectric tests that run SequenceManager and both content providers against the database the
 * app creates, comparing trees through a compact text form. JSON is a four-entry list whose second
 * entry is a group repeating B and C twice. saveList stores that JSON under a new list, and shape
 * renders a tree as, for example, A,2x[B,C],D. The tests rely on a new database, so the examples
 * table starts with exactly three rows and inserts continue from id 4.
 */
package com.ellevia.sequitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ellevia.sequitimer.db.ExampleContentProvider;
import com.ellevia.sequitimer.db.TimerDBProvider;
import com.ellevia.sequitimer.interval.IntervalFactory;
import com.ellevia.sequitimer.interval.SequenceManager;
import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The interval model, the repository, the database and both content providers. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private final Uri lists = Uri.parse(TimerDBProvider.getContentUri());
    private final Uri examples = ExampleContentProvider.CONTENT_URI;
    /**
     * The group entry has time 0 and repeat 2, and its children sit in its own sequence array.
     * item builds leaf entries with repeat 1 and the time in milliseconds; item("B", 2) gives
     * time_ms 2000.
     */
    private static final String JSON = "{\"sequence\":[" + item("A", 1) + ",{\"time_ms\":0,\"pause_after\":false,"
            + "\"label\":\"\",\"description\":\"\",\"repeat\":2,\"sequence\":[" + item("B", 2) + "," + item("C", 3) + "]},"
            + item("D", 4) + "]}";

    private static String item(String label, int seconds) {
        return "{\"time_ms\":" + seconds * 1000 + ",\"pause_after\":false,\"label\":\"" + label
                + "\",\"description\":\"\",\"repeat\":1}";
    }

    /** The repository as the app's component hands it to the lists screen. */
    private SequenceManager repository() {
        ItemImportFragment fragment = new ItemImportFragment();
        ((TimerApplication) context).androidInjector().inject(fragment);
        // The fragment is injected only to read the loader the component provides, and the cast
        // assumes that loader is the SequenceManager.
        return (SequenceManager) fragment.sequenceLoader;
    }

    /** A new list named label holding JSON, saved through the repository. */
    private int saveList(SequenceManager m, String label) {
        // createList returns the new id. The JSON must be loaded before saveAs writes the
        // in-memory tree under that id.
        int id = m.createList(0, label, "");
        m.loadJson(JSON);
        m.saveAs(id);
        return id;
    }

    private static String shape(TimerTree<TimerItem, ItemFilter> list) {
        StringBuilder sb = new StringBuilder();
        for (TimerItem item : list) {
            // A getPosition above 1 marks a group, printed as that number followed by its children
            // in brackets, such as 2x[B,C]. Anything else prints its title, so a group with a
            // value of 1 would look like a plain item.
            sb.append(sb.length() > 0 ? "," : "").append(item.getPosition() > 1
                    ? item.getPosition() + "x[" + shape(item.getItems()) + "]" : item.getTitle());
        }
        return sb.toString();
    }

    /** The tree before and after loading the list again from the database. */
    private static void assertSaved(SequenceManager m, String expected) {
        int id = m.getLoadedId();
        assertEquals(expected, shape(m.getTree()));
        // clearState drops what is held in memory, so select must read the list back from the
        // database. Without it the second assertion could pass on memory alone.
        m.clearState();
        m.select(id);
        assertEquals(expected, shape(m.getTree()));
    }

    private Cursor query(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // The cursor is positioned on the first row so callers can read columns at once. On an
        // empty result moveToFirst returns false and the later column read fails.
        cursor.moveToFirst();
        return cursor;
    }

    private String column(Uri uri, String name) {
        Cursor cursor = query(uri);
        // A missing column gives index -1, which makes getString throw instead of returning null.
        return cursor.getString(cursor.getColumnIndex(name));
    }

    @Test
    public void newDatabaseIsVersion7WithThreeLoadableExamples() {
        Cursor cursor = query(examples);
        assertEquals(3, cursor.getCount());
        SequenceManager m = repository();
        // A do/while is used because query already moved to the first row; a plain while with
        // moveToNext would skip it.
        do {
            m.loadJson(cursor.getString(cursor.getColumnIndex("json_data")));
            int groups = 0;
            for (TimerItem item : m.getTree()) {
                // Counts top-level entries whose getPosition and getLength are both above 1. Each
                // example must have more than two top-level entries and at least one such group.
                groups += item.getPosition() > 1 && item.getLength() > 1 ? 1 : 0;
            }
            assertTrue(m.getTree().size() > 2 && groups > 0);
            assertTrue(cursor.getString(cursor.getColumnIndex("text_data")).startsWith("<p>"));
            // getIdentifier returns 0 when no drawable has that name, so every picture_data must
            // name a bundled drawable.
            assertTrue(context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("picture_data")),
                    "drawable", context.getPackageName()) != 0);
        } while (cursor.moveToNext());
        // The file is opened read-only after the provider has already created it, so the version
        // read is the one the app left.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("timerdata").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        assertEquals(7, db.getVersion());
        db.close();
    }

    @Test
    public void upgradeFromVersion3KeepsListsAndItems() {
        File file = context.getDatabasePath("timerdata");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Builds an old schema by hand before any provider touches the file. Items here have no
        // repeat column, and list labels are unique.
        db.execSQL("create table interval_item (_id integer primary key autoincrement, interval_id integer not null"
                + " default 0, position integer not null, time_ms long not null, label varchar(50) null,"
                + " description text null, pause_after boolean not null default false)");
        db.execSQL("create table interval_list (_id integer primary key autoincrement, category int not null"
                + " default 0, label varchar(50) null unique, description text null)");
        db.execSQL("insert into interval_list (label) values (?)", new Object[]{"Old"});
        // Both items belong to list 1, the id the single insert above received, at positions 0 and
        // 1.
        db.execSQL("insert into interval_item (interval_id, position, time_ms, label) values (?, ?, ?, ?), (?, ?, ?, ?)",
                new Object[]{1, 0, 5000, "X", 1, 1, 6000, "Y"});
        // The first provider query below is expected to upgrade this file while keeping the list
        // and its two items.
        db.setVersion(3);
        db.close();

        assertEquals("Old", column(lists, "label"));
        SequenceManager m = repository();
        m.select(1);
        assertEquals("X,Y", shape(m.getTree()));
        // 11000 is 5000 plus 6000, because a plain list's time is the sum of its items.
        assertEquals(11000, m.getTime());
        // The upgrade is also expected to add the three built-in examples.
        assertEquals(3, query(examples).getCount());
    }

    @Test
    public void examplesProviderServesEachUriForm() {
        ContentValues values = new ContentValues();
        values.put("name", "Zirkeltraining");
        values.put("code", "WORKOUT01");
        values.put("json_data", "{}");
        values.put("text_data", "<p>Kreis</p>");
        values.put("picture_data", "workout");
        values.put("lang_data", "de");
        values.put("version", 1);
        // The new German row takes id 4, after the three built-in examples.
        assertEquals(4, ContentUris.parseId(resolver.insert(examples, values)));

        assertEquals(4, query(examples).getCount());
        // A numeric segment selects a row by id. A non-numeric segment, as on the next line,
        // selects it by code.
        assertEquals("COOKING01", column(Uri.withAppendedPath(examples, "2"), "code"));
        assertEquals(context.getString(R.string.example_meditation01_title), column(Uri.withAppendedPath(examples, "MEDITATION01"), "name"));
        // lang/code/language is expected to return two rows for WORKOUT01 with the German one
        // first. lang/language alone returns only that language's rows.
        Cursor joined = query(Uri.withAppendedPath(examples, "lang/WORKOUT01/de"));
        assertEquals(2, joined.getCount());
        assertEquals("Zirkeltraining", joined.getString(joined.getColumnIndex("name")));
        assertEquals("Zirkeltraining", column(Uri.withAppendedPath(examples, "lang/de"), "name"));
        assertEquals(1, query(Uri.withAppendedPath(examples, "lang/de")).getCount());
        // A language with no rows of its own falls back to the English ones.
        assertEquals(3, query(Uri.withAppendedPath(examples, "lang/fr")).getCount());
        // A path the provider does not match is rejected with an exception rather than answered
        // with an empty cursor.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.query(Uri.parse("content://com.ellevia.sequitimer.examples.contentprovider/other"), null, null, null, null));
    }

    @Test
    public void timerListProviderQueriesInsertsUpdatesAndDeletes() {
        ContentValues values = new ContentValues();
        values.put("label", "Legs");
        Uri legs = resolver.insert(lists, values);
        values.put("label", "Arms");
        Uri arms = resolver.insert(lists, values);
        assertEquals(2, query(lists).getCount());
        assertEquals("Arms", column(arms, "label"));

        values.put("label", "Core");
        // On the list uri, update applies the given selection; here it matches Legs by the id
        // taken from the uri its insert returned.
        assertEquals(1, resolver.update(lists, values, "_id=?", new String[]{legs.getLastPathSegment()}));
        assertEquals("Core", column(legs, "label"));
        // Delete on a single list's uri removes that one row without needing a selection.
        assertEquals(1, resolver.delete(arms, null, null));
        assertEquals(1, query(lists).getCount());
        // Only the list uri can be updated, and an unknown path is refused.
        assertThrows(IllegalArgumentException.class, () -> resolver.update(legs, values, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uri.withAppendedPath(lists, "x/y"), values));
    }

    @Test
    public void duplicateCopiesItemsAndGroupsAndDeleteTakesItemsAlong() {
        SequenceManager m = repository();
        int id = saveList(m, "Legs");
        // Inserting null values into an existing list's own uri copies that list. Each copy gets
        // the label plus the next free number, giving Legs 1, Legs 2 and Legs 3.
        Uri copy = resolver.insert(Uri.withAppendedPath(lists, String.valueOf(id)), null);
        Uri copy2 = resolver.insert(Uri.withAppendedPath(lists, String.valueOf(id)), null);
        Uri copy3 = resolver.insert(Uri.withAppendedPath(lists, String.valueOf(id)), null);
        assertEquals("Legs 1", column(copy, "label"));
        assertEquals("Legs 2", column(copy2, "label"));
        m.select((int) ContentUris.parseId(copy));
        assertEquals("A,2x[B,C],D", shape(m.getTree()));
        // Copying a list id that does not exist is refused with an exception.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(Uri.withAppendedPath(lists, "99"), null));

        // Two lists are deleted through an id selection. Their items go too, which is why
        // reselecting the original after clearState gives an empty tree.
        assertEquals(2, resolver.delete(lists, "_ID IN (?,?)", new String[]{String.valueOf(id), copy.getLastPathSegment()}));
        // Only Legs 2 and Legs 3 remain.
        assertEquals(2, m.getListCount());
        m.clearState();
        m.select(id);
        assertEquals("", shape(m.getTree()));
        m.select((int) ContentUris.parseId(copy2));
        assertEquals("A,2x[B,C],D", shape(m.getTree()));
        // Deleting through the list's own uri with an extra label selection still removes just
        // that list and its items.
        assertEquals(1, resolver.delete(copy2, "label=?", new String[]{"Legs 2"}));
        m.clearState();
        m.select((int) ContentUris.parseId(copy2));
        assertEquals("", shape(m.getTree()));
        // The list uri with a selection by label takes that list's items too.
        assertEquals(1, resolver.delete(lists, "label=?", new String[]{"Legs 3"}));
        m.clearState();
        m.select((int) ContentUris.parseId(copy3));
        assertEquals("", shape(m.getTree()));
    }

    @Test
    public void selectGivesTreeFlatOrderAndFirstItem() {
        SequenceManager m = repository();
        int id = saveList(m, "Run");
        m.clearState();
        m.select(id);
        assertEquals("A,2x[B,C],D", shape(m.getTree()));
        StringBuilder flat = new StringBuilder();
        // The flat order puts a group before its children, so A, the group, B, C and D give
        // A2xBCD.
        for (int i = 0; i < m.getFlatCount(); i++) {
            flat.append(m.getItem(i).getPosition() > 1 ? "2x" : m.getItem(i).getTitle());
        }
        assertEquals("A2xBCD", flat.toString());
        // select makes the first flat entry the selected one.
        assertSame(m.getItem(0), m.getSelected());
        assertEquals("Run", m.getName());
        // Groups are not counted among the playable items, and they time their children twice.
        assertEquals(4, m.getCount());
        // getAt skips groups, so index 2 over A, B, C, D is C.
        assertEquals("C", m.getAt(2).getTitle());
        // C is nested once inside the group, so it is reported at level 2.
        assertEquals(2, m.getLevelAt(m.getAt(2).getRowId()));
        // 15000 = A 1000 + 2 × (B 2000 + C 3000) + D 4000.
        assertEquals(15000, m.getTime());
    }

    @Test
    public void editsAreSavedAndShownAgainAfterReselect() {
        SequenceManager m = repository();
        int id = saveList(m, "Edit");
        m.select(id);
        // appendItem adds the item at the end of the top level. assertSaved then checks that
        // memory and the database agree.
        m.appendItem(IntervalFactory.newBuilder().setTitle("E").setTime(5000).build());
        assertSaved(m, "A,2x[B,C],D,E");
        // A new group gets a first child copied from itself.
        m.appendItem(IntervalFactory.newBuilder().setTitle("H").setRepeat(3).build());
        assertSaved(m, "A,2x[B,C],D,E,3x[H]");
        // duplicateItem takes a flat index: 3 is the group's second child C, and the copy lands
        // right after it.
        m.duplicateItem(3);
        assertSaved(m, "A,2x[B,C,C],D,E,3x[H]");
        // After the duplicate, flat index 4 is the copy of C.
        m.getItem(4).setTitle("F");
        m.updateItem(m.getItem(4));
        assertSaved(m, "A,2x[B,C,F],D,E,3x[H]");
        m.move(3, 2);
        assertSaved(m, "A,2x[C,B,F],D,E,3x[H]");
        m.move(0, 5);
        assertSaved(m, "2x[C,B,F],D,A,E,3x[H]");
        // Flat index 1 is C, the group's first child, so A moves from index 5 into the group ahead
        // of it.
        m.move(5, 1);
        assertSaved(m, "2x[A,C,B,F],D,E,3x[H]");
        m.move(2, 6);
        assertSaved(m, "2x[A,B,F],D,C,E,3x[H]");
        // Flat order is group, A, B, F, so index 2 removes B.
        m.removeAt(2);
        assertSaved(m, "2x[A,F],D,C,E,3x[H]");
        m.move(2, 1);
        assertSaved(m, "2x[F,A],D,C,E,3x[H]");
        // A group set to repeat once hands its children up to its own list.
        m.getItem(0).setLevel(1);
        m.updateItem(m.getItem(0));
        assertSaved(m, "F,A,D,C,E,3x[H]");
        // Flat order is now F, A, D, C, E, group, H, so index 5 removes the group together with
        // its child H.
        m.removeAt(5);
        assertSaved(m, "F,A,D,C,E");
        // the group's items went with it: a copy finds no item of a deleted group
        assertEquals("Edit 1", column(resolver.insert(Uri.withAppendedPath(lists, String.valueOf(id)), null), "label"));
        // Moving the only child out of a group drops the group.
        m.appendItem(IntervalFactory.newBuilder().setTitle("K").setRepeat(2).build());
        m.move(6, 0);
        assertSaved(m, "K,F,A,D,C,E");
    }

    @Test
    public void refusedChangesLeaveTheTree() {
        SequenceManager m = repository();
        // An item without its time stops the loading; those before it stay.
        m.loadJson(JSON.replace(item("D", 4), "{\"label\":\"D\"}"));
        assertEquals("A,2x[B,C]", shape(m.getTree()));
        assertSame(m.getItem(0), m.getSelected());
        // A group is not duplicated, nor moved into a nested list or into itself.
        m.duplicateItem(1);
        m.appendItem(IntervalFactory.newBuilder().setTitle("H").setRepeat(3).build());
        // Flat order is A, group, B, C, the new group and H. Moving the new group to index 2 would
        // nest it inside the first group, and moving the first group to 2 would place it among its
        // own children; both are refused.
        m.move(4, 2);
        m.move(1, 2);
        assertEquals("A,2x[B,C],3x[H]", shape(m.getTree()));
    }
}
