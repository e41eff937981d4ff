/*
 * Reads sound, speech and vibration settings from the default SharedPreferences, taking each key
 * from a string resource. getSoundUri picks the timer sound for the final item and falls back to
 * the interval end sound, and returns null when neither is set. Listener registration passes
 * straight through to the preferences, so a registered listener is told about changes to any key
 * in that file.
 */
package com.ellevia.sequitimer.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ellevia.sequitimer.R;

public class SoundPreferences implements PreferenceSource {

    /**
     * Kept to resolve the string-resource keys on every read.
     */
    private Context context;
    private SharedPreferences prefs;

    private String getIntervalEndUri() {
        return prefs.getString(context.
                        getString(R.string.SOUND_INTERVAL_END_URI),
                        null);
    }

    private String getTimerUri() {
        return prefs.getString(context.
                        getString(R.string.SOUND_TIMER_URI),
                null);
    }

    public String getIntervalStartUri() {
        return prefs.getString(
                    context.getString(R.string.SOUND_INTERVAL_START_URI),
                    null);
    }

    /**
     * Example: done true with no timer sound set returns the interval end sound; done false never
     * reads the timer sound.
     */
    public String getSoundUri(boolean done) {
        String uri = null;
        if (done) {
            uri = getTimerUri();
        }
        if (uri == null) {
            uri = getIntervalEndUri();
        }
        return uri;
    }

    public void unregisterListener(
        SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(
                listener);
    }

    /**
     * The key comes from the resources like the other keys; the result is null when unset.
     */
    public String getSpeechLocale() {
        return prefs.
        getString(context.getResources().
            getString(R.string.DEFAULT_SPEECH_LOCALE), null);
    }

    public void registerListener(
            SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * False when the setting is unset.
     */
    public boolean isVibrateEnabled() {
        return prefs.
            getBoolean(context.getString(R.string.VIBRATE_PHONE), false);
    }

    /**
     * Package-private; code outside this package goes through SoundPreferencesFactory.
     */
    SoundPreferences(Context context) {
        prefs = PreferenceManager.
            getDefaultSharedPreferences(context);
        this.context = context;
        Log.d(SoundPreferences.class.getSimpleName(),
                "Constructing");
    }
}
