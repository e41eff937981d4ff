/*
 * Robolectric tests that run a timer list through the TimerService. Setup creates the service,
 * registers its binder for bindService, saves and selects the list through the repository, then
 * starts the main activity again. Time moves by idling the paused main looper for set durations.
 * Each start request from the activity is completed by hand with startCommand. The checks follow
 * the shown item, its whole seconds and the group round through play, pause, pause-after, finish
 * with overtime and stop, through silencing with a tap, and through skip and back across group
 * repeats.
 */
package com.ellevia.sequitimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.service.TimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
    // Warm 2 s (label spoken, a start sound), Laps x2 [Run 1 s, Walk 1 s], Cool 1 s with pause after, End 1 s
    private static final String LIST = "{\"sequence\":["
            + "{\"time_ms\":2000,\"pause_after\":false,\"label\":\"Warm\",\"description\":\"\",\"repeat\":1,\"speak_label\":true,\"sound_begin\":\"content://sounds/start\"},"
            + "{\"time_ms\":0,\"pause_after\":false,\"label\":\"Laps\",\"description\":\"\",\"repeat\":2,\"sequence\":["
            + "{\"time_ms\":1000,\"pause_after\":false,\"label\":\"Run\",\"description\":\"\",\"repeat\":1},"
            + "{\"time_ms\":1000,\"pause_after\":false,\"label\":\"Walk\",\"description\":\"\",\"repeat\":1}]},"
            + "{\"time_ms\":1000,\"pause_after\":true,\"label\":\"Cool\",\"description\":\"\",\"repeat\":1},"
            + "{\"time_ms\":1000,\"pause_after\":false,\"label\":\"End\",\"description\":\"\",\"repeat\":1}]}";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TimerService> service;
    private SequiTimerActivity main;
    private TimerRepository repo;

    @Before
    public void bindTheServiceAndOpenTheList() {
        Intent intent = new Intent(app, TimerService.class);
        // Only created here. Starting happens in serviceStarted, each time the activity asks for
        // it.
        service = Robolectric.buildService(TimerService.class, intent).create();
        // Makes bindService for this component hand back the created service's binder, so the
        // activity talks to that instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimerService.class), service.get().onBind(intent));
        // the list is saved through the app's repository and selected, then the app is started again
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent start = shadowOf(splash).getNextStartedActivity();
        // This first activity serves only to reach the app's repository, where the list is stored
        // and selected.
        repo = Robolectric.buildActivity(SequiTimerActivity.class, start).setup().get().adapter.dataSource;
        int id = repo.createList(0, "Laps", "");
        repo.loadJson(LIST);
        repo.saveAs(id);
        repo.select(id);
        // Built from the same splash intent, so this activity opens with the selected list.
        main = Robolectric.buildActivity(SequiTimerActivity.class, start).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The service was asked to start, as Android does it, and runs its start command. */
    private void serviceStarted() {
        // Takes the next start request from the queue. Every Play or restart while running needs
        // its own call, or the queue and the service fall out of step.
        assertEquals(TimerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
    }

    private void advance(long ms) {
        // idleFor moves the looper's clock forward and runs every task that falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Current item, shown seconds and the group's round, e.g. "Run 00:00:01 1/2". */
    private String shown() {
        // The round part is added only while the repeat counter is visible, i.e. inside the group.
        String round = main.findViewById(R.id.linearLayoutRepeat).getVisibility() == View.VISIBLE
                ? " " + text(R.id.textViewCount) + "/" + text(R.id.textViewRepeat) : "";
        // substring(0, 8) keeps hh:mm:ss and drops the hundredths.
        return repo.getSelected().getTitle() + " " + text(R.id.timeview).substring(0, 8) + round;
    }


    @Test
    public void playRunsTheItemsInOrderWithGroupRepeatsPauseAfterAndOvertime() {
        click(R.id.buttonPlay);
        serviceStarted();
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(foreground);
        assertEquals("00:00:00", foreground.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Warm", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals("Pause", text(R.id.buttonPlay));

        advance(1500);
        assertEquals("Warm 00:00:00", shown());
        assertEquals("00:00:00.53", text(R.id.timeview));
        // Starting at 1.5 s into Warm's 2 s, each further second lands in the middle of the next
        // item. At 2.5 s that is Run of round 1, then Walk at 3.5 s, Run of round 2 at 4.5 s, Walk
        // at 5.5 s and Cool at 6.5 s.
        String[] rounds = {"Run 00:00:00 1/2", "Walk 00:00:00 1/2", "Run 00:00:00 2/2", "Walk 00:00:00 2/2", "Cool 00:00:00"};
        for (String item : rounds) {
            advance(1000);
            assertEquals(item, shown());
        }
        // Cool pauses after: End waits with its full time until resumed
        advance(3000);
        // Cool ended at 7 s. Even at 9.5 s, End still shows its full second.
        assertEquals("End 00:00:01", shown());
        // Active but not running means stopped at the pause-after point.
        assertTrue(main.sequence.isActive() && !main.sequence.isRunning());
        assertEquals("Play", text(R.id.buttonPlay));
        click(R.id.buttonPlay);
        // 1100 ms is more than End's 1 s, so the list finishes.
        advance(1100);
        assertTrue(main.sequence.isFinished());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finish notification is read by id 1 from the notification manager.
        assertEquals(app.getString(R.string.sentenceTimerFinished),
                shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // overtime counts on
        advance(2400);
        // After 2400 ms more the shown time counts up to 00:00:02 and no longer stays at zero.
        assertEquals("End 00:00:02", shown());

        click(R.id.buttonStop);
        assertFalse(main.sequence.isActive() || main.sequence.isFinished());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals(0, shadowOf(notifications).size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Stop rewinds to the first item, Warm, at its full 2 s.
        assertEquals("Warm 00:00:02", shown());
    }

    @Test
    public void aTapOnTheListSilencesSpeechAndSoundAndPauseKeepsTheRemainingTime() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        click(R.id.buttonPlay);
        serviceStarted();
        advance(500);
        // The most recently created player is taken as Warm's start sound.
        ShadowMediaPlayer ringtone = players.get(players.size() - 1);
        assertTrue(ringtone.isReallyPlaying());
        click(R.id.playerListWrapper);
        assertFalse(ringtone.isReallyPlaying());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        // The tap silences sound and speech but leaves the timer running.
        assertTrue(main.sequence.isRunning());

        click(R.id.buttonPlay);
        assertEquals("Play", text(R.id.buttonPlay));
        advance(5000);
        // Paused 0.5 s into Warm's 2 s, so 1.5 s remain. The 5 s wait changes nothing, and whole
        // seconds show 00:00:01.
        assertEquals("Warm 00:00:01", shown());
        click(R.id.buttonPlay);
        advance(1000);
        assertEquals("Warm 00:00:00", shown());
        advance(600);
        // After resuming, 1 s leaves 0.5 s of Warm, and 0.6 s more passes its end by 0.1 s into
        // Run of round 1.
        assertEquals("Run 00:00:00 1/2", shown());
    }

    @Test
    public void skipAndBackFollowTheGroupRepeats() {
        // While stopped, each Skip shows the next item at its full 1 s.
        String[] expected = {"Run 00:00:01 1/2", "Walk 00:00:01 1/2", "Run 00:00:01 2/2", "Walk 00:00:01 2/2", "Cool 00:00:01"};
        for (String item : expected) {
            click(R.id.buttonSkip);
            assertEquals(item, shown());
        }
        // leaving the group restored its count, and back does not use one up
        click(R.id.buttonBack);
        assertEquals("Walk 00:00:01 1/2", shown());

        // while running, the run starts again at the next item
        click(R.id.buttonStop);
        click(R.id.buttonPlay);
        serviceStarted();
        click(R.id.buttonSkip);
        // Skip while running restarts the run at the next item, which sends another start request.
        serviceStarted();
        assertTrue(main.sequence.isRunning());
        advance(500);
        assertEquals("Run 00:00:00 1/2", shown());
        // and goes on in the round that Skip or Back reaches
        for (int button : new int[]{R.id.buttonSkip, R.id.buttonSkip, R.id.buttonSkip, R.id.buttonBack}) {
            click(button);
            serviceStarted();
        }
        // The skips reach Walk 1/2, Run 2/2 and Walk 2/2, and Back returns to Run 2/2.
        assertEquals("Run 00:00:00 2/2", shown());
        // With about 1 s left on Run, 2.5 s covers Run and Walk and ends 0.5 s into Cool.
        advance(2500);
        assertEquals("Cool 00:00:00", shown());
    }
}
