/*
 * Robolectric tests for the saved-lists screen. Lists are inserted straight through the app's
 * content provider. Each test then opens the activity and polls the fragment's adapter until it
 * holds the expected rows. The tests drive the contextual action mode to view, load, duplicate,
 * rename, delete and export lists. Name checks run on an AsyncTask whose executor setup makes
 * synchronous, but their results still need the main looper idled. Export goes through the
 * SelectFile picker and writes XML under external storage, after a permission request when write
 * permission is missing.
 */
package com.ellevia.sequitimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Warm for 60 s, then the group Laps, repeated 3 times, holding Sprint for 30 s. The group
     * itself has time_ms 0.
     */
    private static final String GROUPED = "{\"sequence\":[{\"time_ms\":60000,\"pause_after\":false,\"label\":\"Warm\","
            + "\"description\":\"\",\"repeat\":1},{\"time_ms\":0,\"pause_after\":false,\"label\":\"Laps\","
            + "\"description\":\"\",\"repeat\":3,\"sequence\":[{\"time_ms\":30000,\"pause_after\":false,"
            + "\"label\":\"Sprint\",\"description\":\"\",\"repeat\":1}]}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private TimerListsFragmentActivity activity;
    private ListsFragment fragment;

    @Before
    public void runNameChecksInline() {
        // The name check's AsyncTask then runs at execute(); its result still goes through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Polls up to 200 times at 10 ms, about 2 s, and then asserts. A timeout therefore fails here,
     * not at some later assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Inserts a row holding only the label. parseId reads the new row's id from the trailing
     * number of the returned URI.
     */
    private int newList(String label) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        return (int) ContentUris.parseId(app.getContentResolver().insert(TimerApplication.getInstance().getProviderUri(), values));
    }

    /** Fills a saved list through the repository's JSON load and save: a shortcut for adding its items in the editor. */
    private void fill(int listId, String json) {
        // The list is selected first. The JSON then replaces the loaded items, and saveAs stores
        // them under listId.
        fragment.sequenceLoader.select(listId);
        fragment.sequenceLoader.loadJson(json);
        fragment.sequenceLoader.saveAs(listId);
    }

    private void open(int rows) throws InterruptedException {
        // setup() takes the activity through create, start and resume, which adds the fragment.
        activity = Robolectric.buildActivity(TimerListsFragmentActivity.class).setup().get();
        fragment = (ListsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.lists_main_layout);
        // The adapter fills after the activity is shown, so its count is polled, not read once.
        waitFor(() -> fragment.adapter.getCount() == rows);
    }

    private ListView list() {
        return fragment.getListView();
    }

    private List<String> rows() {
        List<String> labels = new ArrayList<>();
        // Labels come in adapter order, which showsListsByLabelAndNewChecksTheName shows is sorted
        // by label.
        for (int i = 0; i < fragment.adapter.getCount(); i++) labels.add(fragment.adapter.getLabel(i));
        return labels;
    }

    private void longPress(int position) {
        // Calls the listener directly with a null view, passing the position as the id too. Idling
        // then lets the action mode update its title and menu.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
        shadowOf(getMainLooper()).idle();
    }

    private void action(int itemId) {
        fragment.actionMode.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View okButton() {
        return dialog().getButton(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Idling lets the name check's result, delivered through the main looper, enable or disable
     * the OK button before it is asserted.
     */
    private static void type(String text) {
        findEdit(dialog().getWindow().getDecorView()).setText(text);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void showsListsByLabelAndNewChecksTheName() throws InterruptedException {
        newList("Beta");
        newList("Alpha");
        open(2);
        assertEquals(app.getString(R.string.sentenceSavedLists), activity.getSupportActionBar().getTitle().toString());
        // Beta was inserted before Alpha but is shown after it.
        assertEquals(List.of("Alpha", "Beta"), rows());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.itemNew));
        // OK starts disabled while the field is empty. Both an existing name (Alpha) and an empty
        // name keep it disabled.
        assertFalse(okButton().isEnabled());
        type("Gamma");
        assertTrue(okButton().isEnabled());
        type("Alpha");
        assertFalse(okButton().isEnabled());
        type("");
        assertFalse(okButton().isEnabled());
        type("Gamma");
        okButton().performClick();
        waitFor(() -> fragment.adapter.getCount() == 3);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rows());
    }

    @Test
    public void oneSelectedListIsRenamedViewedLoadedAndDuplicated() throws InterruptedException {
        int alpha = newList("Alpha");
        int beta = newList("Beta");
        open(2);
        fill(alpha, GROUPED);
        // The flat item count of the filled list, compared later with the duplicate's count.
        int items = fragment.sequenceLoader.getFlatCount();
        // Beta is selected so that Load leaving Alpha loaded proves the action used the pressed
        // row and not the earlier selection.
        fragment.sequenceLoader.select(beta);

        longPress(0);
        assertEquals("1 selected", fragment.actionMode.getTitle().toString());
        action(R.id.itemView);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intervals.class.getName(), view.getComponent().getClassName());
        // The pressed row 0 is Alpha, whose id must arrive in the _id extra. A missing extra would
        // read as 0.
        assertEquals(alpha, view.getIntExtra("_id", 0));

        action(R.id.itemLoad);
        assertEquals(SequiTimerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(alpha, fragment.sequenceLoader.getLoadedId());

        action(R.id.itemDuplicate);
        waitFor(() -> fragment.adapter.getCount() == 3);
        // The copy appears at index 1, between Alpha and Beta. Its id must differ from both
        // originals.
        int copy = fragment.adapter.getRowId(1);
        assertTrue(copy != alpha && copy != beta);
        fragment.sequenceLoader.select(copy);
        // Selecting the copy must give the same flat count as Alpha, so the grouped items were
        // copied too.
        assertEquals(items, fragment.sequenceLoader.getFlatCount());

        // Found by label because the copy has shifted the row positions.
        longPress(rows().indexOf("Beta"));
        action(R.id.itemEdit);
        assertEquals("Beta", findEdit(dialog().getWindow().getDecorView()).getText().toString());
        type("Zeta");
        okButton().performClick();
        waitFor(() -> rows().contains("Zeta"));
        assertFalse(rows().contains("Beta"));
    }

    @Test
    public void severalSelectedListsAreDeletedAfterConfirmation() throws InterruptedException {
        newList("Alpha");
        newList("Beta");
        newList("Gamma");
        open(3);
        longPress(0);
        // With action mode on, a click adds row 2 to the selection: Alpha and Gamma are selected
        // and Beta is not.
        list().performItemClick(null, 2, 2);
        assertEquals("2 selected", fragment.actionMode.getTitle().toString());
        // Load is offered only for a single selection, so it is absent from the menu with two rows
        // selected.
        assertTrue(fragment.actionMode.getMenu().findItem(R.id.itemLoad) == null);

        action(R.id.itemDelete);
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // The message is passed as the assertion text, so a failure shows what the dialog said.
        assertTrue(message, message.contains("Alpha") && message.contains("Gamma") && !message.contains("Beta"));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> fragment.adapter.getCount() == 1);
        assertEquals(List.of("Beta"), rows());
    }

    /** Export with the permission: the file picker's name comes back and every list is written. */
    private Intent exportThroughPicker() {
        // Only row 0 is pressed, yet the export below must contain every list.
        longPress(0);
        action(R.id.itemExport);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectFile.class.getName(), pick.getComponent().getClassName());
        SelectFile picker = Robolectric.buildActivity(SelectFile.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.editTextFileName)).setText("plan");
        picker.findViewById(R.id.buttonFileOk).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker appends .xml to the typed name plan.
        assertEquals("plan.xml", result.getStringExtra("file"));
        // Hands the picker's result back to the lists activity as the answer to the pick intent.
        // Idling then lets the export run and show its toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
        return pick;
    }

    @Test
    public void exportWritesEveryListAndReportsFailure() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        int alpha = newList("Alpha");
        int beta = newList("Beta");
        open(2);
        fill(alpha, GROUPED);
        fill(beta, GROUPED.replace("Warm", "Cool"));

        exportThroughPicker();
        String xml = new String(Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "SequiTimer/plan.xml").toPath()), StandardCharsets.UTF_8);
        // Labels of both lists and of their items, including Sprint nested in the group and Cool
        // from the edited copy.
        for (String word : new String[]{"Alpha", "Beta", "Warm", "Cool", "Laps", "Sprint"}) {
            assertTrue(word, xml.contains(word));
        }
        assertEquals(app.getString(R.string.export_ok), ShadowToast.getTextOfLatestToast());

        // A plain file where the export directory should be: nothing can be written under it.
        File dir = new File(Environment.getExternalStorageDirectory(), "SequiTimer");
        // The file goes first because a directory can be deleted only when empty. createNewFile
        // then puts a plain file where the directory was.
        new File(dir, "plan.xml").delete();
        dir.delete();
        assertTrue(dir.createNewFile());
        exportThroughPicker();
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportWithoutPermissionRequestsItFirst() throws InterruptedException {
        newList("Alpha");
        open(1);
        longPress(0);
        action(R.id.itemExport);
        // The export action asks for the write permission instead of opening the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Granted: the file picker opens; denied: "export failed".
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SelectFile.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second export is answered as denied, which must end in the failure toast.
        action(R.id.itemExport);
        request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
    }
}
