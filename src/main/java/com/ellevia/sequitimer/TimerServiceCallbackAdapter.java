/*
 * Receives events from the timer service as its TimerClient and forwards each one to the
 * TimerServiceManager that created it. The manager's notify methods pass them on only while
 * callbacks are set.
 */
package com.ellevia.sequitimer;

import android.content.Intent;

import com.ellevia.sequitimer.model.TimerClient;

class TimerServiceCallbackAdapter implements TimerClient {
    final TimerServiceManager manager;

    TimerServiceCallbackAdapter(TimerServiceManager manager){
        this.manager = manager;
    }

    @Override
    public void onStart() {
        manager.notifyFinished();
    }

    @Override
    public void onProgress(int interval, int repeat) {
        manager.notifyProgress(interval, repeat);
    }

    @Override
    public void onStateChanged(TimerPhase phase) { manager.notifyState(phase); }

    @Override
    public void onMessage(String msg) {
        // The refresh and the wake-lock release happen only while the manager still holds a
        // service reference.
        if (manager.timerService != null) {
            manager.notifyRefresh();
            manager.releaseWakeLock();
        }
        // The new-task flag lets startActivity run from the manager's Context even when that
        // Context is not an activity.
        if(checkViewVisible())
            manager.context.startActivity(new Intent(manager.context, SequiTimerActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onStop() {
        manager.notifyPaused();
    }

    public boolean checkViewVisible(){ return manager.isViewVisible(); }
}
