/*
 * Binds to TimerService, keeps its TimerServiceApi once connected, and relays service events to
 * the single TimerManagerCallbacks listener given to connect. connect comes first: it stores the
 * listener and binds with auto-create. When the service connects, a TimerServiceCallbackAdapter is
 * installed as its client, and ticking starts if the timer is counting down or in overtime.
 * Getters such as getCount and getState return zero or idle while unbound. startService also takes
 * a partial wake lock, which stop, disconnect and the adapter's message handling release.
 */
package com.ellevia.sequitimer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.ellevia.sequitimer.model.TimerServiceApi;
import com.ellevia.sequitimer.service.TimerService;

public class TimerServiceManager {
    /**
     * Implemented by the listener passed to connect. Its isViewVisible answer also decides whether
     * a service message brings the activity forward.
     */
    public interface TimerManagerCallbacks {
        void onConnected();
        void onProgressChanged(int interval, int repeat);
        void onStateChanged(TimerPhase phase);
        void onFinished();
        void onRefresh();
        void onTick(long ticks);
        void onPaused();
        boolean isViewVisible();
    }

    /**
     * Static, so every manager instance shares this flag. startTicking sets it, and tick clears it
     * when there is no service or the phase is idle.
     */
    private static boolean running;
    /**
     * Held from startService until the next release. releaseWakeLock is synchronized so the
     * release and the clearing happen together.
     */
    private PowerManager.WakeLock wakeLock = null;
    private ServiceConnection serviceConnection;
    private TimerManagerCallbacks callbacks;
    Context context;
    TimerServiceApi timerService = null;

    TimerServiceManager(Context context){
        this.context = context;
    }

    final void notifyProgress(int interval, int repeat){
        if(callbacks != null) { callbacks.onProgressChanged(interval, repeat);}
    }

    private void notifyTick(long ticks) {
        if (callbacks != null) callbacks.onTick(ticks);
        else Log.e("SequiTimer", "Callbacks not set");
    }

    void notifyState(TimerPhase phase) {
        if(callbacks != null) { callbacks.onStateChanged(phase);}
    }

    final void notifyRefresh(){
        if(callbacks != null) { callbacks.onRefresh();}
    }

    /**
     * False when no listener is set.
     */
    final boolean isViewVisible(){
        return callbacks != null && callbacks.isViewVisible();
    }

    final void notifyFinished(){ if(callbacks != null) { callbacks.onFinished();} }

    final void notifyPaused(){
        if(callbacks != null) { callbacks.onPaused();}
    }

    /**
     * A second call does nothing, because the field is cleared after the first release.
     */
    final synchronized void releaseWakeLock(){
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * The client is detached before unbinding so the service stops calling into this manager. A
     * binding is released even before its service has connected, and so is the wake lock.
     */
    public void disconnect() {
        if (timerService != null) {
            timerService.setClient(null);
            timerService = null;
            Log.d("SequiTimer", "timer service interface set to null");
        }
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        releaseWakeLock();
    }

    void connect(TimerManagerCallbacks callbacks) {
        // Stored before binding so that onServiceConnected can call onConnected on this listener.
        this.callbacks = callbacks;
        serviceConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d("SequiTimer", "Timer service is connected");
                // The binder is cast directly, so the service's binder has to implement
                // TimerServiceApi.
                timerService = (TimerServiceApi)binder;
                // check to see if binder is NULL: if it is, return to avoid NULL pointer exception
                if (timerService == null) {
                    Log.e("SequiTimer", "returned binder is null");
                    return;
                }
                timerService.setClient(new TimerServiceCallbackAdapter(TimerServiceManager.this));
                // A timer that is already counting down or in overtime when the binding is made
                // gets its ticks at once. Paused and idle timers start no ticking here.
                if(timerService.getState() == TimerPhase.countdown || timerService.getState() == TimerPhase.overtime) startTicking();

                // onConnected comes last, after the client is installed and any ticking has
                // started.
                TimerServiceManager.this.callbacks.onConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is dropped. The connection object stays, so a later
                // disconnect still unbinds.
                timerService = null;
            }
        };
        context.bindService(new Intent(context, TimerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public int getCount(){
        if(timerService != null) { return timerService.getCount(); }
        else { return 0; }
    }

    long getElapsed(){
        if(timerService != null) {
            return timerService.getElapsed();
        }
        else
            return 0;
    }

    public int getRepeatCount(){
        if(timerService != null){ return timerService.getRepeatCount(); }
        else return 0;
    }

    public TimerPhase getState(){
        if(timerService != null){
            return timerService.getState(); }
        else { return TimerPhase.idle; }
    }

    public long getRemainingTime(){
        long startTime = 0;
        if(timerService != null){
            // Any exception from the service is swallowed, and 0 is returned.
            try {
                startTime = timerService.getStartTime();
            } catch(Exception e) {}
        }
        return startTime;
    }

    void startTicking(){
        // tick is called once here, and this class schedules no further calls.
        running = true;
        tick();
    }

    boolean isBound() { return timerService != null; }

    boolean isRunning() { return running; }

    boolean isOvertime(){ return getState() == TimerPhase.overtime; }

    public void togglePause() {
        // The state is read without a null check, so a connected service is needed. Idle and
        // overtime are left unchanged.
        if(timerService.getState() == TimerPhase.countdown) {
            timerService.pause();
        }
        else if(timerService.getState() == TimerPhase.paused) {
            timerService.resume();
            // Resuming restarts ticking. Pausing leaves running set, and tick then keeps reporting
            // the service's stored time.
            startTicking();
        }
    }

    public Boolean isActive(){
        return timerService != null && (timerService.getState() == TimerPhase.countdown || timerService.getState() == TimerPhase.paused);
    }

    void startService(){
        final Intent serviceIntent = new Intent(context, TimerService.class);
        // From Android O on, a service started while the app may be in the background is started
        // as a foreground service.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
        // Any earlier lock is released first, so at most one lock is held.
        releaseWakeLock();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // A partial lock keeps the CPU running while the screen is allowed to turn off.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SequiTimer:wakelocktag");
            wakeLock.acquire();
        }
    }

    public void stop(){
        // Does nothing while unbound, so this path does not release the wake lock.
        if(timerService == null){
            return;
        }
        timerService.stop();
        final Intent serviceIntent = new Intent(context, TimerService.class);
        context.stopService(serviceIntent);
        releaseWakeLock();
    }

    void stopSound(){
        if(timerService != null) {
            timerService.stopSound();
        }
    }

    public void tick() {
        if(timerService != null) {
            // Each branch passes one value to onTick: the service's start time while counting down
            // or paused. In overtime it passes uptime minus the interval; for example, an uptime
            // of 50,000 and an interval of 30,000 give 20,000.
            if (timerService.getState() == TimerPhase.countdown) {
                // An exception from the countdown read is printed, and that tick is skipped.
                try { notifyTick(timerService.getStartTime()); } catch (Exception e) {e.printStackTrace();}
            }
            else if (timerService.getState() == TimerPhase.paused) {
                long milliseconds = timerService.getStartTime();
                notifyTick(milliseconds);
            }
            else if (timerService.getState() == TimerPhase.overtime) {
                long milliseconds = SystemClock.uptimeMillis() - timerService.getInterval();
                notifyTick(milliseconds);
            }
            else running = false; // unknown timer-could be closed
        } else running = false; // timer is null
    }
}
