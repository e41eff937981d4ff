package com.ellevia.sequitimer.service;

import android.content.Context;

/**
 * Static factory that gives code outside this package access to the package-private
 * SoundPreferences constructor.
 */
public final class SoundPreferencesFactory {
    public static SoundPreferences create(Context context) {
        return new SoundPreferences(context);
    }
}
