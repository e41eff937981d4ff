/*
 * Exposes SpeechSynthesizer creation to other packages, because its constructor is
 * package-private.
 */
package com.ellevia.sequitimer.service;

import android.content.Context;

public final class SpeechSynthesizerFactory {

    public static SpeechSynthesizer create(Context context, SoundPreferences settings) {
        return new SpeechSynthesizer(context, settings);
    }

}
