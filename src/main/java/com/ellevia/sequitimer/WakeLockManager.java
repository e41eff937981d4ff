/*
 * Implements SoundController with wake locks instead of sound. play takes a lock of the type
 * stored in the wake-lock preference. setMuted wakes the screen with a bright lock that a delayed
 * task drops after five minutes. stop releases whatever lock is held. Only one lock is tracked,
 * and play and setMuted do nothing while the field holds one.
 */
package com.ellevia.sequitimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.ellevia.sequitimer.model.SoundController;

public class WakeLockManager implements SoundController {
    private Context context;
    private int lockType;
    private PowerManager.WakeLock wakeLock;

    public WakeLockManager(Context context){
        this.context = context;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.WAKE_LOCK_PREFERENCE);
        // A missing preference reads as "0", and a non-numeric value becomes 0; either way play
        // takes no lock.
        String value = sharedPrefs.getString(key, "0");
        try{
            lockType = Integer.parseInt(value);
        } catch(java.lang.NumberFormatException e) {
            lockType = 0;
        }
    }

    @Override
    public void play() {
        if(wakeLock != null) return;
        synchronized (this) {
            // The stored number is passed to newWakeLock as the lock level flags.
            if (lockType > 0) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(lockType, "TimerService");
                wakeLock.acquire();
            }
            else stop();
        }
    }

    @Override
    public void setMuted(boolean forceWake) {
        if(wakeLock != null) return;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A bright lock is taken only when the screen is off, unless forceWake asks for one.
        if(!powerManager.isScreenOn() || forceWake) {
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
            PowerManager.ACQUIRE_CAUSES_WAKEUP, "TimerService");
            wakeLock.acquire();
            // Handler() binds to the calling thread's Looper, so setMuted has to run on a thread
            // that has one.
            Handler handler = new Handler();
            // The delay is 5 × 60 × 1000 = 300,000 ms, after which stop releases whatever lock the
            // field holds at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            }, 5 * 60 * 1000);
        }
    }

    @Override
    public void stop() {
        synchronized(this) {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        }
    }
}
