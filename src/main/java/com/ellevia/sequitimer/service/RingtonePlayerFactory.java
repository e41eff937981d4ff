/*
 * Exposes RingtonePlayer creation to other packages, because its constructor is package-private.
 */
package com.ellevia.sequitimer.service;

import android.content.Context;

public final class RingtonePlayerFactory {

    public static RingtonePlayer create(Context context, SoundPreferences settings) {
        return new RingtonePlayer(context, settings);
    }

}
