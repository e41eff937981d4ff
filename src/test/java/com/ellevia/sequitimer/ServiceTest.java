/*
 * Runs TimerService under Robolectric on timer lists written as JSON and checks the order of
 * items, the pauses and the start sounds it produces. setUp() takes the repository from an
 * injected ItemImportFragment. start() loads a list into that repository and only then creates the
 * service, so current() can follow the run through the selected item. Time moves only when
 * advance() idles the paused main looper, and state is read through the TimerServiceApi binder.
 */
package com.ellevia.sequitimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.model.TimerServiceApi;
import com.ellevia.sequitimer.service.TimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every source a media player opened, in order, including sounds a test does not check.
     */
    private final List<DataSource> played = new ArrayList<>();
    private TimerRepository repository;
    private ServiceController<TimerService> service;
    private TimerServiceApi api;

    @Before
    public void setUp() {
        // Every sound "exists"; each one the ringtone player opens is recorded.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each source reports a length of 60000 ms and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ItemImportFragment fragment = new ItemImportFragment();
        ((TimerApplication) app).androidInjector().inject(fragment);
        // The fragment exists only to receive injection; its sequenceLoader is the repository that
        // start() fills.
        repository = fragment.sequenceLoader;
    }

    /**
     * The label goes in unescaped, and more is pasted raw before the closing brace, so it must
     * begin with a comma, as the sound_begin field below does.
     */
    private static String item(String label, long ms, boolean pauseAfter, String more) {
        return "{\"label\":\"" + label + "\",\"description\":\"\",\"time_ms\":" + ms + ",\"pause_after\":" + pauseAfter
                + ",\"repeat\":1" + more + "}";
    }

    /**
     * A group is an item labelled G with no time of its own, whose repeat runs its nested sequence
     * that many times.
     */
    private static String group(int repeat, String... items) {
        return "{\"label\":\"G\",\"description\":\"\",\"time_ms\":0,\"pause_after\":false,\"repeat\":" + repeat
                + ",\"sequence\":[" + String.join(",", items) + "]}";
    }

    private static String list(String... items) {
        return "{\"sequence\":[" + String.join(",", items) + "]}";
    }

    /** Loads the list into the app's repository and starts the service on it, as Play does. */
    private void start(String json) {
        repository.loadJson(json);
        service = Robolectric.buildService(TimerService.class, new Intent()).create().startCommand(0, 1);
        api = (TimerServiceApi) service.get().onBind(new Intent());
    }

    private void advance(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String current() {
        return repository.getSelected().getTitle();
    }

    @Test
    public void pauseAfterItemWaitsForResumeAndGroupStillRepeats() {
        start(list(group(3, item("B", 1000, false, ""), item("C", 1000, true, "")), item("D", 1000, false, "")));
        StringBuilder order = new StringBuilder();
        // Half an item in, so every later 1000 ms step lands inside an item and never on a
        // boundary.
        advance(500);
        // Twelve rounds bound the loop in case overtime never comes; the list needs seven.
        for (int i = 0; i < 12 && api.getState() != TimerPhase.overtime; i++) {
            if (api.getState() == TimerPhase.paused) {
                // Waits at the next item's full length until resumed.
                assertEquals(1000, api.getStartTime());
                // This waits five item lengths, so a pause that ended by itself would fail the
                // next check.
                advance(5000);
                assertEquals(TimerPhase.paused, api.getState());
                order.append('|');
                api.resume();
            }
            order.append(current());
            advance(1000);
        }
        // The group runs B then C three times, with a pause after each C including the last, and
        // then D.
        assertEquals("BC|BC|BC|D", order.toString());
    }

    @Test
    public void startSoundFallsBackFromItemToPreference() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.SOUND_INTERVAL_START_URI), "content://sounds/preference").commit();
        start(list(item("A", 1000, false, ",\"sound_begin\":\"content://sounds/item\""), item("B", 1000, false, "")));
        // 1500 ms passes both A's start at 0 and B's start at 1000.
        advance(1500);

        List<DataSource> expected = new ArrayList<>();
        for (String sound : new String[]{"item", "preference"}) {
            expected.add(DataSource.toDataSource("content://sounds/" + sound));
        }
        // Drops every other sound but keeps order and duplicates, so each expected sound must have
        // played exactly once, the item's sound first.
        played.retainAll(expected);
        assertEquals(expected, played);
    }
}
