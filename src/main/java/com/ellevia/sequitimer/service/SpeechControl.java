/*
 * Speech output contract: speak, stop, destroy, and reacting to changed shared preferences.
 */
package com.ellevia.sequitimer.service;

import android.content.SharedPreferences;

public interface  SpeechControl extends SharedPreferences.OnSharedPreferenceChangeListener {
    void speak(String text);
    void stop();
    void destroy();
}
