/*
 * Robolectric UI tests of the list screen Intervals and the editors it launches. Before each test
 * an empty list is created through the repository the app's injector provides, and the screen is
 * opened on that list's id. An editor is built from the screen's recorded for-result start, filled
 * in and confirmed with menu item 1. Its result is then delivered back so the screen refreshes.
 * rows renders the shown list as text, reopened reloads it from the database, and the touch
 * helpers synthesize gestures for fling-delete and drag-to-move.
 */
package com.ellevia.sequitimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.ellevia.sequitimer.interval.IntervalFactory;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.views.IntervalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private TimerRepository repository;
    private int listId;

    /** A new saved list, made through the repository the app injects into its editor. */
    @Before
    public void makeList() {
        // An Intervals that is never created serves only as an injection target to obtain the
        // repository the component provides.
        Intervals probe = new Intervals();
        TimerApplication.getInstance().androidInjector().inject(probe);
        repository = probe.timerListController;
        listId = repository.createList(0, "Editor test", "");
        // A positive id means the list was stored; the tests pass it to the screen as the _id
        // extra.
        assertTrue(listId > 0);
    }

    private void append(String label, long time) {
        // Selecting before each append makes sure appendItem writes to this test's list.
        repository.select(listId);
        repository.appendItem(IntervalFactory.newBuilder().setTitle(label).setTime(time).build());
    }

    private Intervals open() {
        // The screen is expected to show the list named by the _id extra, as the title check in
        // the first test confirms.
        Intent intent = new Intent(TimerApplication.getInstance(), Intervals.class).putExtra("_id", listId);
        return Robolectric.buildActivity(Intervals.class, intent).setup().get();
    }

    private static IntervalListView list(Activity activity) {
        IntervalListView view = activity.findViewById(R.id.intervalList);
        // Measuring and laying out by hand at 480x800 px makes the child rows exist and gives them
        // coordinates for the touch helpers.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        return view;
    }

    /** The rows as shown: "3x" for a group, otherwise time and label, indented rows with a leading "> ". */
    private static List<String> rows(Activity activity) {
        IntervalListView view = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            // Only group rows carry a repeat-count view. A nested item row is recognised by left
            // padding on its time view.
            TextView repeat = row.findViewById(R.id.textViewRepeatCount);
            if (repeat != null) {
                rows.add(repeat.getText().toString());
            } else {
                TextView time = row.findViewById(R.id.intervalTime);
                TextView label = row.findViewById(R.id.intervalLabel);
                rows.add((time.getPaddingLeft() > 0 ? "> " : "") + time.getText() + " " + label.getText());
            }
        }
        return rows;
    }

    /** The list as the database holds it: reloaded, then shown by a newly opened editor. */
    private List<String> reopened() {
        // The test relies on select(-1) clearing the loaded list, so the screen opened next must
        // read it back from the database.
        repository.select(-1);
        return rows(open());
    }

    /** Starts the editor the screen asked for and returns it. */
    private static <T extends Activity> ActivityController<T> editor(Activity screen, Class<T> type) {
        // Checks that the screen asked for exactly this editor class, then builds the editor from
        // the same intent so it receives the extras the screen set.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands the finished editor's result back to the screen that started it. */
    private static void deliver(Activity screen, Activity editor) {
        ShadowActivity shadow = shadowOf(editor);
        assertTrue(editor.isFinishing());
        // The editor's own start intent serves as the request being answered. Idling lets the
        // screen finish handling the result before anything is asserted.
        shadowOf(screen).receiveResult(editor.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The editor's tabs are pages of its ViewPager. Idling after the switch lets the page change
     * settle before its views are used.
     */
    private static void showTab(Activity editor, int tab) {
        ((ViewPager) editor.findViewById(R.id.viewpager)).setCurrentItem(tab);
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(IntervalListView view, long downTime, long time, int action, int x, int y) {
        // All events of one gesture must share downTime, and x and y are pixels within the list
        // view laid out at 0,0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // lets the dragged row's floating copy be laid out
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static int middle(IntervalListView view, int position) {
        // getChildAt counts only the rows on screen, so the position is offset by the first
        // visible one. An off-screen position gives null here.
        View row = view.getChildAt(position - view.getFirstVisiblePosition());
        return (row.getTop() + row.getBottom()) / 2;
    }

    @Test
    public void addedIntervalIsShownAndSaved() {
        Intervals screen = open();
        assertEquals("Editor test", screen.getTitle().toString());
        // Menu item 1 opens the interval editor, and item 2 opens the group editor.
        shadowOf(screen).clickMenuItem(1);
        TimerEditorInterval editor = editor(screen, TimerEditorInterval.class).get();

        ((NumberPicker) editor.findViewById(R.id.npMinutes)).setValue(1);
        ((NumberPicker) editor.findViewById(R.id.npSeconds)).setValue(30);
        ((CheckBox) editor.findViewById(R.id.checkBoxPauseAfter)).setChecked(true);
        // Tab 0 holds time and pause, tab 1 holds label and description with their speak flags,
        // and tab 2 holds the start and end sounds.
        showTab(editor, 1);
        ((EditText) editor.findViewById(R.id.editTextLabel)).setText("Sprint");
        ((CheckBox) editor.findViewById(R.id.checkBoxSpeakLabel)).setChecked(true);
        ((EditText) editor.findViewById(R.id.editTextDescription)).setText("Go hard");
        ((CheckBox) editor.findViewById(R.id.checkBoxSpeakDescription)).setChecked(true);
        showTab(editor, 2);
        // The start sound is enabled and muted. The end sound is enabled and custom, and its
        // button opens the ringtone picker.
        View start = editor.findViewById(R.id.startingSound);
        ((CheckBox) start.findViewById(R.id.plizSoundSelectCheckBoxEnable)).setChecked(true);
        ((RadioButton) start.findViewById(R.id.plizSoundSelectRadioButtonMute)).setChecked(true);
        View end = editor.findViewById(R.id.endingSound);
        ((CheckBox) end.findViewById(R.id.plizSoundSelectCheckBoxEnable)).setChecked(true);
        ((RadioButton) end.findViewById(R.id.plizSoundSelectRadioButonCustom)).setChecked(true);
        end.findViewById(R.id.plizSoundSelectButton).performClick();
        // The ringtone picker's answer goes back to the sounds tab.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // a sound the device can play
        Uri bell = Uri.parse("content://media/internal/audio/media/7");
        // The uri is registered with the shadow media player so the editor can prepare it;
        // ShadowMediaPlayer rejects data sources it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(editor, bell), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
        // Menu item 1 confirms, and the editor is expected to finish with RESULT_OK.
        shadowOf(editor).clickMenuItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        deliver(screen, editor);

        assertEquals(List.of("00:01:30.00 Sprint"), rows(screen));
        // Selecting -1 and then the list forces a reload, so the checks below read stored values.
        repository.select(-1);
        repository.select(listId);
        TimerItem saved = repository.getItem(0);
        // 1 minute 30 seconds is stored as 90000 ms.
        assertEquals(90000L, (long) saved.getDuration());
        assertTrue(saved.isPauseAfter());
        assertEquals("Go hard", saved.getDescription());
        assertTrue(saved.isSpeakLabel() && saved.isSpeakDescription());
        // The muted start sound is stored as an empty string, and the custom end sound as the
        // picked uri.
        assertEquals("", saved.getStartSound());
        assertEquals(bell.toString(), saved.getEndSound());
    }

    @Test
    public void zeroTimeIsRefusedAndBackAsksOnlyAfterChanges() {
        Intervals screen = open();
        shadowOf(screen).clickMenuItem(1);
        TimerEditorInterval editor = editor(screen, TimerEditorInterval.class).get();
        showTab(editor, 1);
        ((EditText) editor.findViewById(R.id.editTextLabel)).setText("No time");
        // Confirming with zero time is refused: the editor stays open and switches back to tab 0,
        // where the time is set.
        shadowOf(editor).clickMenuItem(1);
        shadowOf(getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertEquals(0, ((ViewPager) editor.findViewById(R.id.viewpager)).getCurrentItem());

        // Back after a change shows a question dialog instead of finishing.
        editor.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(editor.isFinishing());
        // Yes saves as OK does: the zero time is refused and the editor stays open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button discards the change: the editor finishes cancelled and the list
        // stays empty.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        deliver(screen, editor);
        assertEquals(List.of(), rows(screen));

        shadowOf(screen).clickMenuItem(1);
        TimerEditorInterval unchanged = editor(screen, TimerEditorInterval.class).get();
        // Back with no change finishes at once. The latest dialog is still the earlier one, so no
        // new question was shown.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == ask);
    }

    @Test
    public void addedGroupShowsItsCountAndIndentedItem() {
        Intervals screen = open();
        shadowOf(screen).clickMenuItem(2);
        TimerEditorRepeat editor = editor(screen, TimerEditorRepeat.class).get();
        ((NumberPicker) editor.findViewById(R.id.repeatPicker)).setValue(3);
        shadowOf(editor).clickMenuItem(1);
        deliver(screen, editor);

        // The new group is shown with one indented child that has zero time and an empty label,
        // both on screen and after a reload.
        List<String> shown = List.of("3x", "> 00:00:00.00 ");
        assertEquals(shown, rows(screen));
        assertEquals(shown, reopened());

        // a tap on the group edits its count; a count of 1 dissolves the group
        Intervals again = Robolectric.buildActivity(Intervals.class, screen.getIntent()).setup().get();
        // A new screen is built from the same intent so it reads the saved list, and row 0 is the
        // group row.
        IntervalListView view = list(again);
        view.performItemClick(view.getChildAt(0), 0, 0);
        TimerEditorRepeat count = editor(again, TimerEditorRepeat.class).get();
        NumberPicker picker = count.findViewById(R.id.repeatPicker);
        assertEquals(3, picker.getValue());
        // Confirming a count of 1 dissolves the group, leaving its child at the top level without
        // indent.
        picker.setValue(1);
        shadowOf(count).clickMenuItem(1);
        deliver(again, count);
        assertEquals(List.of("00:00:00.00 "), rows(again));
    }

    @Test
    public void editDuplicateFlingAndDragChangeListAndDatabase() {
        // Three rows of 10, 20 and 30 seconds are added through the repository before the screen
        // opens.
        append("A", 10000);
        append("B", 20000);
        append("C", 30000);
        Intervals screen = open();
        IntervalListView view = list(screen);
        assertEquals(List.of("00:00:10.00 A", "00:00:20.00 B", "00:00:30.00 C"), rows(screen));

        // a tap edits the row; its editor starts with the row's values
        view.performItemClick(view.getChildAt(1), 1, 1);
        TimerEditorInterval editor = editor(screen, TimerEditorInterval.class).get();
        // The editor for an existing row starts from its values: B's 20000 ms shows as 20 seconds,
        // and the title is the edit one.
        assertEquals(20, ((NumberPicker) editor.findViewById(R.id.npSeconds)).getValue());
        assertEquals(screen.getString(R.string.Edit_Interval), editor.getTitle().toString());
        ((EditText) editor.findViewById(R.id.editTextLabel)).setText("Bee");
        shadowOf(editor).clickMenuItem(1);
        deliver(screen, editor);
        assertEquals(List.of("00:00:10.00 A", "00:00:20.00 Bee", "00:00:30.00 C"), rows(screen));

        // the row's context menu duplicates it
        view = list(screen);
        // A long press opens a context menu whose first entry duplicates the row, inserting the
        // copy right after it.
        view.getChildAt(0).performLongClick();
        // The context menu is a framework AlertDialog, unlike the androidx one used by the
        // editor's back question.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("00:00:10.00 A", "00:00:10.00 A", "00:00:20.00 Bee", "00:00:30.00 C"), rows(screen));

        // a fling across a row from the left strip deletes it
        view = list(screen);
        int y = middle(view, 1);
        long down = SystemClock.uptimeMillis();
        // Starting at x=10 is in the left strip. Moving to 200 and then 400 within 40 ms across
        // the same row counts as a fling, which removes the duplicate at position 1.
        touch(view, down, down, MotionEvent.ACTION_DOWN, 10, y);
        touch(view, down, down + 20, MotionEvent.ACTION_MOVE, 200, y);
        touch(view, down, down + 40, MotionEvent.ACTION_UP, 400, y);
        assertEquals(List.of("00:00:10.00 A", "00:00:20.00 Bee", "00:00:30.00 C"), rows(screen));

        // a drag on the left strip moves a row; a drag elsewhere moves nothing
        view = list(screen);
        int top = middle(view, 0);
        int bottom = middle(view, 2);
        down = SystemClock.uptimeMillis();
        // A press on the left strip at row 2 starts a drag. The pointer is held over row 0 for
        // about a second before release, which moves C to the top.
        touch(view, down, down, MotionEvent.ACTION_DOWN, 10, bottom);
        touch(view, down, down + 50, MotionEvent.ACTION_MOVE, 10, top);
        touch(view, down, down + 1000, MotionEvent.ACTION_MOVE, 10, top);
        touch(view, down, down + 1010, MotionEvent.ACTION_UP, 10, top);
        List<String> moved = List.of("00:00:30.00 C", "00:00:10.00 A", "00:00:20.00 Bee");
        assertEquals(moved, rows(screen));
        view = list(screen);
        down = SystemClock.uptimeMillis();
        // The same drag starting at x=300, outside the strip, must leave the order unchanged.
        touch(view, down, down, MotionEvent.ACTION_DOWN, 300, top);
        touch(view, down, down + 50, MotionEvent.ACTION_MOVE, 300, bottom);
        touch(view, down, down + 1000, MotionEvent.ACTION_UP, 300, bottom);
        assertEquals(moved, rows(screen));

        // The dragged order is also what the database holds.
        assertEquals(moved, reopened());
    }
}
