package com.ellevia.sequitimer;

import android.os.Handler;
import android.os.Looper;

import com.ellevia.sequitimer.model.DataObserver;
import com.ellevia.sequitimer.model.SoundController;
import com.ellevia.sequitimer.model.TimeViewController;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.model.TimerSequence;
import com.ellevia.sequitimer.views.ChoiceItem;
import com.ellevia.sequitimer.views.TimeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the repository's sequence through the timer service and keeps the main screen in step.
 * The selection moves along the tree (group repeats counted); while a run is active a move stops
 * the service and starts it again at the new item. The wake lock is held while a run is active.
 */
public class TimerPresenter implements TimerSequence, TimerServiceManager.TimerManagerCallbacks {

    private static final long TICK_MS = 100;

    private final TimeViewController view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // tick() clears the manager's running flag once the service is idle or gone.
            timerEngine.tick();
            if (timerEngine.isRunning()) handler.postDelayed(this, TICK_MS);
        }
    };
    private boolean connected = false;
    // The groups' counts at a restart; the service's start fills them again, so they are put back.
    private final Map<TimerItem, Integer> counts = new HashMap<>();

    TimerServiceManager timerEngine;
    TimerRepository intervalStore;
    SoundController alarm;

    public TimerPresenter(TimeViewController view) {
        this.view = view;
    }

    private void scheduleTicks() {
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, TICK_MS);
    }

    /**
     * Moves the selection; an active run is restarted at the new item.
     */
    private void moveTo(TimerItem item) {
        if (item == null) return;
        boolean active = isActive();
        if (active) timerEngine.stop();
        intervalStore.setSelected(item);
        if (active) restart();
        else refreshViews();
    }

    /**
     * Starts the service at the selected item, in the groups' current rounds.
     */
    private void restart() {
        start();
        intervalStore.getTree().visitAll((level, item) -> {
            if (item.getPosition() > 1) counts.put(item, item.getCounter());
            return true;
        });
    }

    // *** TimerSequence ***

    @Override
    public boolean isFinished() { return timerEngine.isOvertime(); }

    /**
     * Looks ahead without using up a group's repeat.
     */
    @Override
    public boolean hasNext() {
        return getCurrent() != null && intervalStore.getTree().getNextItem(getCurrent(), true) != null;
    }

    @Override
    public boolean isActive() { return timerEngine.isActive(); }

    @Override
    public boolean isRunning() { return timerEngine.getState() == TimerPhase.countdown; }

    /**
     * The play/pause control: starts when idle, else toggles a countdown and a pause.
     */
    @Override
    public void advance() {
        if (isActive()) resume();
        else start();
    }

    @Override
    public List<ChoiceItem> getViews() { return intervalStore.getPlayableViews(false); }

    @Override
    public void refreshViews() {
        TimerPhase phase = timerEngine.getState();
        TimerItem item = getCurrent();
        view.setLabel(intervalStore.getName());
        view.setVisible(item != null);
        view.setSelected(item != null && phase != TimerPhase.overtime);
        view.setActive(phase == TimerPhase.countdown);
        view.setEnabled(phase != TimerPhase.idle);
        view.setDisplayMode(phase == TimerPhase.idle ? TimeView.DisplayMode.BEGIN
                : phase == TimerPhase.overtime ? TimeView.DisplayMode.END : TimeView.DisplayMode.ACTUAL);
        view.setColor(phase == TimerPhase.overtime ? R.color.displayOver
                : phase == TimerPhase.countdown ? R.color.icons : 0);
        if (phase == TimerPhase.idle) {
            view.setTime(intervalStore.getSelectedDuration());
            TimerItem group = item != null ? item.getChildren().getParent() : null;
            view.setRange(getRepeat(), group != null ? group.getCounter() : 0);
        } else {
            timerEngine.tick();
            if (phase != TimerPhase.overtime) view.setRange(timerEngine.getRepeatCount(), timerEngine.getCount());
        }
        view.update();
        view.invalidate();
    }

    /**
     * Selects the next item, using up a group's repeat at its end; stays at the last item.
     */
    @Override
    public void next() {
        TimerItem item = intervalStore.getTree().getNextItem(getCurrent(), false);
        if (item != null) intervalStore.setSelected(item);
    }

    /**
     * Toggles the run: a countdown pauses, a pause resumes.
     */
    @Override
    public void resume() {
        if (timerEngine.isBound()) timerEngine.togglePause();
    }

    /**
     * Silences speech and ringtone; the countdown goes on.
     */
    @Override
    public void pause() { timerEngine.stopSound(); }

    /**
     * The current item gets this time and is saved.
     */
    @Override
    public void setTime(long time) {
        TimerItem item = getCurrent();
        if (item != null) {
            item.setDuration(time);
            intervalStore.updateItem(item);
            refreshViews();
        }
    }

    @Override
    public void skip() {
        if (isActive()) {
            timerEngine.stop();
            next();
            restart();
        } else {
            next();
            refreshViews();
        }
    }

    /**
     * Leaves the service: no more ticks or callbacks reach this presenter, and the wake lock goes.
     */
    @Override
    public void clear() {
        handler.removeCallbacks(ticker);
        timerEngine.disconnect();
        alarm.stop();
        connected = false;
    }

    /**
     * Loads the saved list with this id; an active run is stopped first.
     */
    @Override
    public void loadList(int listId) {
        if (isActive() || isFinished()) timerEngine.stop();
        intervalStore.select(listId);
        reset();
        refreshViews();
    }

    /**
     * Selects the item at this position of the main screen's list, unless a run is active.
     */
    @Override
    public void setCurrentIndex(int idx) {
        if (!isActive()) {
            intervalStore.setSelected(view.getItem(idx));
            refreshViews();
        }
    }

    /**
     * Called with the screen's intent: action "loadjson" loads the sequence in json, "donetimer"
     * shows the finished state. The first call connects to the service; with no list loaded yet,
     * the first saved list is loaded.
     */
    @Override
    public void load(String action, String json, DataObserver observer) {
        intervalStore.addObserver(observer);
        if (!connected) {
            connected = true;
            timerEngine.connect(this);
        }
        if (intervalStore.getLoadedId() == -2) {
            List<ChoiceItem> lists = getViews();
            if (!lists.isEmpty()) intervalStore.select(lists.get(0).getId());
        }
        if ("loadjson".equals(action) && json != null) {
            if (isActive() || isFinished()) timerEngine.stop();
            intervalStore.loadJson(json);
            reset();
        } else if ("donetimer".equals(action)) {
            view.showDialog();
        }
        refreshViews();
    }

    /**
     * Selects the first item and starts every group's count again.
     */
    @Override
    public void reset() {
        intervalStore.getTree().flatten();
        intervalStore.selectFirst();
    }

    @Override
    public int getRepeat() { return intervalStore.getGroupRepeat(); }

    /**
     * Back: selects the previous item.
     */
    @Override
    public void rewind() {
        moveTo(intervalStore.getTree().getPreviousItem(getCurrent()));
    }

    @Override
    public TimerItem getCurrent() { return intervalStore.getSelected(); }

    /**
     * Stops the run and selects the first item.
     */
    @Override
    public void stopAll() {
        timerEngine.stop();
        alarm.stop();
        view.hide();
        reset();
        refreshViews();
    }

    /**
     * Starts the service on the selected item.
     */
    @Override
    public void start() {
        if (getCurrent() == null) return;
        counts.clear();
        alarm.play();
        timerEngine.startService();
    }

    // *** TimerManagerCallbacks ***

    @Override
    public void onConnected() {
        if (timerEngine.isRunning()) scheduleTicks();
        // With no run using them, every group's count starts full.
        if (timerEngine.getState() == TimerPhase.idle) intervalStore.getTree().flatten();
        refreshViews();
    }

    /**
     * An item ended; interval and repeat are the row ids of the ended and the next item.
     */
    @Override
    public void onProgressChanged(int interval, int repeat) {
        refreshViews();
    }

    @Override
    public void onStateChanged(TimerPhase phase) {
        if (phase == TimerPhase.idle || phase == TimerPhase.overtime) alarm.stop();
        else alarm.play();
        if (phase == TimerPhase.countdown) {
            for (Map.Entry<TimerItem, Integer> count : counts.entrySet()) count.getKey().setCounter(count.getValue());
            counts.clear();
        }
        // Once idle, the next tick ends the loop.
        if (phase != TimerPhase.idle) timerEngine.startTicking();
        scheduleTicks();
        refreshViews();
    }

    /**
     * The service started an item.
     */
    @Override
    public void onFinished() {
        refreshViews();
    }

    /**
     * The sequence has ended: the screen is woken and shows the finished state.
     */
    @Override
    public void onRefresh() {
        alarm.setMuted(false);
        view.showDialog();
        refreshViews();
    }

    @Override
    public void onTick(long ticks) {
        if (!view.isDragging()) view.setTime(ticks);
    }

    /**
     * An item with "pause after" ended: the next item waits for resume.
     */
    @Override
    public void onPaused() {
        refreshViews();
    }

    @Override
    public boolean isViewVisible() {
        return connected;
    }
}
