/*
 * Sound settings TimerService falls back to when an item gives no sound, plus registration of a
 * preference change listener, which TimerService uses for its speech control.
 */
package com.ellevia.sequitimer.service;

import android.content.SharedPreferences;

public interface PreferenceSource {
    String getSoundUri(boolean done);
    String getIntervalStartUri();
    void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
    void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener);
}
