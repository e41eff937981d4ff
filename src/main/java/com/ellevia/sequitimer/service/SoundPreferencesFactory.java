package com.ellevia.sequitimer.service;

import android.content.Context;

/**
 * Creates SoundPreferences through its package-private constructor.
 */
public final class SoundPreferencesFactory implements d.d.c_2<SoundPreferences> {
    public static SoundPreferences newInstance(Context context) {
        return new SoundPreferences(context);
    }
}
