/*
 * Robolectric tests for the main timer screen, always entered as the launcher does: the splash
 * activity finishes, and its started intent builds SequiTimerActivity. Lists are saved straight
 * through the activity adapter's TimerRepository and selected, then the app is started again so a
 * new activity shows them. The tests cover onboarding on first start, choosing a list from a
 * dialog, setting a time through TimePickerActivity, and the details panel. They also cover the
 * menu's screens, unbinding on early exit and the rating prompt. Rows are read by asking the
 * ListView's adapter for each view, not from laid-out children.
 */
package com.ellevia.sequitimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.views.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Run for 30 s with the description Fast pace, then Walk for 60 s.
     */
    private static final String ALPHA = "{\"sequence\":[{\"time_ms\":30000,\"pause_after\":false,\"label\":\"Run\","
            + "\"description\":\"Fast pace\",\"repeat\":1},{\"time_ms\":60000,\"pause_after\":false,"
            + "\"label\":\"Walk\",\"description\":\"\",\"repeat\":1}]}";
    /**
     * One group, Laps, with two rounds holding Sprint for 10 s.
     */
    private static final String BETA = "{\"sequence\":[{\"time_ms\":0,\"pause_after\":false,\"label\":\"Laps\","
            + "\"description\":\"\",\"repeat\":2,\"sequence\":[{\"time_ms\":10000,\"pause_after\":false,"
            + "\"label\":\"Sprint\",\"description\":\"\",\"repeat\":1}]}]}";

    /** Starts the app from the launcher, as the home screen does. */
    private static ActivityController<SequiTimerActivity> start() {
        // The splash must finish and start the next screen. That intent is then used to build the
        // main activity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Returns the controller, not the activity, so a test can drive the later lifecycle steps
        // itself.
        return Robolectric.buildActivity(SequiTimerActivity.class, next).setup();
    }

    private static SequiTimerActivity launch() {
        return start().get();
    }

    /** Saves a list through the repository's JSON load and save: a shortcut for New on the lists screen and the editor. */
    private static int save(TimerRepository repo, String label, String json) {
        // With a null json the new list stays empty. Otherwise the JSON replaces the loaded items
        // and saveAs writes them under the new id.
        int id = repo.createList(0, label, "");
        if (json != null) {
            repo.loadJson(json);
            repo.saveAs(id);
        }
        return id;
    }

    private static List<String> rows(Activity main) {
        ListView list = main.findViewById(R.id.intervalPlayerDraggable);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so rows off screen are
            // read as well.
            View row = list.getAdapter().getView(i, null, list);
            // Label and time joined by one space, e.g. "Run 00:00:30.00".
            rows.add(text(row, R.id.textViewLabel) + " " + text(row, R.id.timeViewTime));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String time(Activity main) {
        return text(main.getWindow().getDecorView(), R.id.timeview);
    }

    /** A fresh start, then the list with this json selected (as the lists screen's Load does) and the app started again. */
    private static ActivityController<SequiTimerActivity> startWith(String json) {
        SequiTimerActivity first = launch();
        // Clears onboarding and other screens started by this first launch, so later checks of
        // started activities see only the restart.
        shadowOf(first).clearNextStartedActivities();
        TimerRepository repo = first.adapter.dataSource;
        // Saving alone does not change what the restarted screen shows; selecting the list does.
        repo.select(save(repo, "Alpha", json));
        return start();
    }

    @Test
    public void freshInstallShowsOnboardingThenTheSelectedList() {
        SequiTimerActivity main = launch();
        // On a fresh install the main screen starts onboarding for a result.
        ShadowActivity.IntentForResult onboard = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(OnboardActivity.class.getName(), onboard.intent.getComponent().getClassName());
        OnboardActivity onboarding = Robolectric.buildActivity(OnboardActivity.class, onboard.intent).setup().get();
        onboarding.findViewById(R.id.buttonShowExamples).performClick();
        // Returns onboarding's own result code and intent to the main screen, which then opens the
        // examples list.
        shadowOf(main).receiveResult(onboard.intent, shadowOf(onboarding).getResultCode(), shadowOf(onboarding).getResultIntent());
        assertEquals(ExampleListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // nothing saved yet
        assertTrue(rows(main).isEmpty());
        // With no list loaded the display is invisible.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.display).getVisibility());

        TimerRepository repo = main.adapter.dataSource;
        repo.select(save(repo, "Alpha", ALPHA));
        shadowOf(main).clearNextStartedActivities();
        SequiTimerActivity again = launch();
        // After the first run, a second launch starts nothing, so onboarding is not shown again.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(Arrays.asList("Run 00:00:30.00", "Walk 00:01:00.00"), rows(again));
        // The big time view shows the first item's 30 s.
        assertEquals("00:00:30.00", time(again));
        assertEquals("Alpha", again.getTitle().toString());
    }

    @Test
    public void choosingAListLoadsItAndAnEmptyListShowsAnEmptyScreen() {
        SequiTimerActivity main = startWith(ALPHA).get();
        TimerRepository repo = main.adapter.dataSource;
        save(repo, "Beta", BETA);
        save(repo, "Empty", null);

        shadowOf(main).clickMenuItem(R.id.menuChooseList);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // In the choice dialog Beta is item 1 and the empty list is item 2, the one clicked
        // further down.
        assertEquals("Beta", choices.getAdapter().getItem(1));
        shadowOf(choices).performItemClick(1);
        assertEquals(Arrays.asList("Sprint 00:00:10.00"), rows(main));
        assertEquals("Beta", main.getTitle().toString());
        // the group's counter: first of two rounds
        assertEquals("1", text(main.findViewById(R.id.display), R.id.textViewCount));
        // Count shows the current round (1) and Repeat the group's total (2), taken from BETA's
        // repeat.
        assertEquals("2", text(main.findViewById(R.id.display), R.id.textViewRepeat));

        shadowOf(main).clickMenuItem(R.id.menuChooseList);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        assertTrue(rows(main).isEmpty());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.display).getVisibility());
        // Play is disabled when the loaded list has no items.
        assertFalse(main.findViewById(R.id.buttonPlay).isEnabled());
    }

    @Test
    public void pickedTimeIsShownAndSaved() {
        SequiTimerActivity main = startWith(ALPHA).get();
        main.findViewById(R.id.timeview).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The picker receives the current item's 30000 ms as its start value.
        assertEquals(30000L, request.intent.getLongExtra("time", 0));
        TimePickerActivity picker = Robolectric.buildActivity(TimePickerActivity.class, request.intent).setup().get();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setTime(95000L);
        picker.findViewById(R.id.buttonOk).performClick();
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("00:01:35.00", time(main));

        // reloaded from the database
        TimerRepository repo = main.adapter.dataSource;
        int alpha = repo.getLoadedId();
        // Selecting another list and then Alpha again makes the rows come back from the database,
        // proving the picked time was saved.
        repo.select(save(repo, "Other", null));
        repo.select(alpha);
        assertEquals(Arrays.asList("Run 00:01:35.00", "Walk 00:01:00.00"), rows(main));
    }

    @Test
    public void detailsPanelShowsTheItemsText() {
        SequiTimerActivity main = startWith(ALPHA).get();
        View details = main.findViewById(R.id.details);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertEquals("Fast pace", text(details, R.id.textViewDescription));
        details.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        IntervalInfo info = Robolectric.buildActivity(IntervalInfo.class, started).setup().get();
        assertEquals("Run", text(info.getWindow().getDecorView(), R.id.textViewLabel));
        assertEquals("Fast pace", text(info.getWindow().getDecorView(), R.id.textViewDescription));

        // a tap on a row selects it; it has no description
        ListView list = main.findViewById(R.id.intervalPlayerDraggable);
        // Row 1 is Walk. It becomes the current item, and since it has no description the details
        // panel is gone.
        shadowOf(list).performItemClick(1);
        assertEquals("00:01:00.00", time(main));
        assertEquals(View.GONE, details.getVisibility());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        SequiTimerActivity main = startWith(ALPHA).get();
        // Parallel arrays: menu item i must start screen i.
        int[] items = {R.id.menuLists, R.id.menuEditor, R.id.menuExamples, R.id.menuSettings};
        Class<?>[] screens = {TimerListsFragmentActivity.class, Intervals.class, ExampleListActivity.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The editor must receive the loaded list's id in _id. The default of -1 makes a
            // missing extra fail.
            if (items[i] == R.id.menuEditor) assertEquals(main.adapter.dataSource.getLoadedId(), started.getIntExtra("_id", -1));
        }
    }

    @Test
    public void leavingBeforeTheServiceAnswersStillUnbindsIt() {
        ActivityController<SequiTimerActivity> main = start();
        // Torn down right after setup without idling the looper. No bound connection may remain
        // afterwards.
        main.pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void ratingPromptOpensTheStoreOrWithoutAStoreItsWebPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks onboarding as done, and sets the rater's counters so that this launch shows the
        // prompt.
        app.getSharedPreferences("main", 0).edit().putBoolean("first_start", false).commit();
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6).putLong("date_firstlaunch", 1).commit();
        // A device with a browser and no store app.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        SequiTimerActivity main = launch();
        // The prompt's layout is the first child of the dialog's content view. Its second child is
        // clicked as the rate button.
        ViewGroup prompt = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        prompt.getChildAt(1).performClick();
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
        // After the web page opens, the prompt is dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
