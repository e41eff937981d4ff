/*
 * Android service that runs a sequence of timed items. A Ticker counts down each item's duration;
 * when the item ends, the service plays an end sound, vibrates, reports progress and then starts
 * the next item or holds it paused. TimerTracker holds the shared state: current item, phase,
 * start time and elapsed total. Notifier, PreferenceSource, AlarmOutput and SpeechControl handle
 * the notification, sound settings, playback and speech. A bound client gets a TimerServiceApi
 * binder and TimerClient callbacks; when none is attached, the service launches the activity
 * instead.
 */
package com.ellevia.sequitimer.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.ellevia.sequitimer.R;
import com.ellevia.sequitimer.SequiTimerActivity;
import com.ellevia.sequitimer.TimerPhase;
import com.ellevia.sequitimer.model.TickListener;
import com.ellevia.sequitimer.model.TimerClient;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerServiceApi;

public class TimerService extends dagger.android.DaggerService
    implements TickListener {

    private TimerBinder binder = new TimerBinder();
    private SpeechControl speech;
    private TimerTracker tracker;
    private Notifier notifier;
    private PreferenceSource preferences;
    private AlarmOutput alarm;
    private Ticker ticker;

    /**
     * Given to each bound client. Queries read the tracker, and commands call the service's
     * private timer methods, so client and service act on one shared state.
     */
    private class TimerBinder
        extends Binder
        implements TimerServiceApi {

        /**
         * Holds at most one client; setClient(null) detaches it, after which hasClient is false
         * and the service launches the activity instead of calling back.
         */
        private TimerClient client = null;

        public void resume() {
            resumeTimer();
        }

        public long getStartTime() {
            return tracker.getStartTime();
        }

        public void setClient(TimerClient client) {
            this.client = client;
            Log.d(TimerBinder.class.getSimpleName(),
                    client == null ? "NULL" : client.toString());
        }

        public int getRepeatCount() {
            return tracker.getRepeatCount();
        }

        public long getInterval() {
            return tracker.getInterval();
        }

        public TimerPhase getState() {
            return tracker.getState();
        }

        /**
         * Silences speech and sound without changing the phase.
         */
        public void stopSound() {
            Log.d(TimerBinder.class.getSimpleName(),
                    "Stopping voice and sound");
            speech.stop();
            alarm.stop();
        }

        public long getElapsed() {
            return tracker.getElapsed();
        }

        public void stop() {
            stopTimer();
        }

        public void pause() {
            pauseTimer();
        }

        public int getCount() {
            return tracker.getCount();
        }
    }

    private boolean hasClient() {
        return (binder != null) &&
                (binder.client != null);
    }

    /**
     * action must be non-null; an empty action adds no extra. NEW_TASK is required to start an
     * activity from a service context. TimerService passes "donetimer" when the sequence ends and
     * "" after a pause-after item.
     */
    public void launchActivity(
        String action) {
        Intent intent = new Intent(
                getApplicationContext(),
                SequiTimerActivity.class);
        if (!action.isEmpty()) {
            intent.putExtra("action", action);
        }
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * The ticker is cancelled only while counting down, because CountdownTicker.cancel uses its
     * timer without a check and an earlier pause already cleared it. The service then reaches idle
     * from any phase, leaves the foreground with its notification removed and clears the
     * notifications.
     */
    private void stopTimer() {
        if (tracker.getState() ==
                TimerPhase.countdown) {
            ticker.cancel();
        }
        speech.stop();
        alarm.stop();
        updateState(
                TimerPhase.idle);
        notifier.stopForeground(
                this, true);
        notifier.cancelAll();
    }

    /**
     * Only a countdown becomes paused; the milliseconds left stay in the tracker's start time from
     * the last tick, for resumeTimer. Speech and sound stop in any phase.
     */
    private void pauseTimer() {
        if (tracker.getState() == TimerPhase.countdown) {
            ticker.cancel();
            updateState(TimerPhase.paused);
        }
        speech.stop();
        alarm.stop();
    }

    /**
     * Uses the item's start sound, then the interval-start sound setting; may pass null when both
     * are missing.
     */
    private void playStartSound() {
        String sound = tracker.getStartSound();
        if (sound == null) {
            sound = preferences.getIntervalStartUri();
        }
        alarm.play(sound);
    }

    /**
     * Restarts from the stored start time: the milliseconds left from the last tick, or the full
     * duration after restartCurrent. Other phases are ignored.
     */
    private void resumeTimer() {
        if (tracker.getState() == TimerPhase.paused) {
            startCountdown(tracker.getStartTime());
        }
    }

    /**
     * During a call nothing is sent to the client and no activity is launched; the finished
     * notification is posted either way.
     */
    private void finishTimer() {
        if (!notifier.isInCall()) {
            if (hasClient()) {
                binder.client.onMessage("stopped");
            } else {
                launchActivity("donetimer");
            }
        }
        notifier.showResource(
                R.string.sentenceTimerFinished);
    }

    /**
     * End-sound fallback: the tracker's choice from the item or list, then the preference for the
     * final or an interval end, then the alarm default. Example: a last item with no item or list
     * sound and a timer sound set plays the timer sound. Notifications are cleared first.
     */
    private void announce(boolean done) {
        notifier.cancelAll();
        String sound = tracker.getEndSound(done);
        if (sound == null) {
            sound = preferences.getSoundUri(done);
        }
        if (sound == null) {
            sound = alarm.getDefaultUri();
        }
        alarm.play(sound);
        alarm.vibrate();
    }

    public void onFinished() {
        try {
            // Replaces the milliseconds left from ticks with the clock reading.
            tracker.setStartTime(
                    ticker.now());
            TimerItem prev = tracker.getCurrentItem();
            // Looked up before the selection moves; null means prev was the last item, which makes
            // announce use the final sound.
            TimerItem next = tracker.getNextItem();
            announce(next == null);

            if (prev != null) {
                // Holds the finished item's pause-after flag.
                boolean running = prev.isPauseAfter();

                // A bound client gets the progress report and speech is cut. Without a client, the
                // activity is launched only for a pause-after item.
                if (hasClient()) {
                    // Row id of the next item, or 0 after the last one.
                    int nextId = (next != null) ? next.getRowId() : 0;
                    binder.client.onProgress(prev.getRowId(), nextId);
                    speech.stop();
                } else {
                    if (running) {
                        launchActivity("");
                    }
                }
                if (next == null) {
                    // Records when overtime began; startCountdown refuses to count while the phase
                    // is overtime.
                    tracker.setInterval(ticker.now());
                    updateState(TimerPhase.overtime);
                    finishTimer();
                } else {
                    // After a running item the next one waits at full length, paused, for resume.
                    // Otherwise the next item starts immediately.
                    if (running) {
                        tracker.setCurrentItem(next);
                        tracker.restartCurrent();
                        updateState(TimerPhase.paused);
                        if (hasClient()) {
                            binder.client.onStop();
                        }
                    } else {
                        tracker.setCurrentItem(next);
                        // Reads the item back through the tracker, that is from the repository's
                        // selection just set.
                        applyItem(tracker.getCurrentItem());
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception in the finish steps is only logged here, so it does not leave the
            // ticker callback; steps after the failing one are skipped.
            Log.v("SequiTimer", "ERROR: " + ex.getMessage());
        }
    }

    public void onTick(long time, boolean redraw) {
        // Stores the milliseconds left on every tick, every 50 ms with CountdownTicker, so a pause
        // can resume from them; the notification is redrawn only on flagged ticks.
        tracker.setStartTime(time);
        if (redraw) {
            notifier.showTime(time);
        }
    }

    /**
     * Each collaborator setter only stores its argument. The service uses the collaborators
     * without null checks, so all must be set before onCreate and onStartCommand run.
     */
    public void setTicker(Ticker ticker) {
        this.ticker = ticker;
    }

    public void setTracker(TimerTracker tracker) {
        this.tracker = tracker;
    }

    public void setNotifier(Notifier notifier) {
        this.notifier = notifier;
    }

    public void setPreferences(PreferenceSource preferences) {
        this.preferences = preferences;
    }

    public void setAlarm(AlarmOutput alarm) {
        this.alarm = alarm;
    }

    public void setSpeech(
            SpeechControl speech) {
        this.speech = speech;
    }

    private void startCountdown(long time) {
        // Zero or negative times and overtime start nothing and leave the phase unchanged.
        // Example: an item with duration 0 is applied but never ticks, so no onFinished follows
        // for it.
        if ((time > 0) &&
                (tracker.getState() !=
                        TimerPhase.overtime)) {
            // Passes this service as the listener, so onTick and onFinished arrive here.
            ticker.start(time, this);
            updateState(TimerPhase.countdown);
        }
    }


    private void updateState(TimerPhase state) {
        // The tracker is updated before the client hears of it, so a client reading getState in
        // the callback sees the new phase.
        tracker.setState(state);
        if (hasClient()) {
            binder.client.onStateChanged(state);
        }
    }

    /**
     * Null is ignored. The countdown starts before the sounds and speech, so by the time the
     * client gets onStart it has already had onStateChanged with countdown, unless the duration
     * was zero.
     */
    private void applyItem(TimerItem item) {
        if (item != null) {
            tracker.addElapsed(item.getDuration());
            notifier.setSuffix(item.getTitle());
            startCountdown(item.getDuration());
            playStartSound();
            speech.speak(item.getSpokenText());
            if (hasClient()) {
                binder.client.onStart();
            }
        }
    }

    /**
     * Runs from onCreate. The channel is created before any notification is posted, and speech
     * registers as a preference listener.
     */
    protected void initialize() {
        notifier.createChannel();
        preferences.registerListener(speech);
    }

    /**
     * Undoes initialize, then releases speech and stops the alarm.
     */
    protected void release() {
        notifier.cancelAll();
        preferences.unregisterListener(speech);
        speech.destroy();
        alarm.stop();
    }

    /**
     * Enters the foreground first, then starts the item returned by rewind, after elapsed has been
     * zeroed.
     */
    protected void startSequence() {
        notifier.startForeground(this);
        applyItem(tracker.rewind());
    }

    @Override
    public IBinder onBind(Intent intent) { // from android.app.Service
        // Every bind gets the same binder, so a new client's setClient replaces the previous one.
        return binder;
    }

    @Override
    public void onCreate() { // from android.app.Service
        super.onCreate();
        initialize();
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(
        Intent intent, int flags, int startId) { // from android.app.Service
        // A null intent, which Android passes when it restarts a sticky service, starts nothing;
        // any other intent restarts the sequence from the selected item.
        if (intent != null) {
            startSequence();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
