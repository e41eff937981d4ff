package com.ellevia.sequitimer.service;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

public class RingtonePlayer implements AlarmOutput {
    private Context context;
    private SoundPreferences settings;
    private Ringtone ringtone = null;

    /**
     * Package-private; other packages obtain instances through RingtonePlayerFactory.
     */
    RingtonePlayer(     Context context,
                        SoundPreferences settings) {
        this.context = context;
        this.settings = settings;

        Log.d(RingtonePlayer.class.getSimpleName(), "Constructing");
    }

    private String toResourceUri(String uri) {
        if (uri != null && uri.startsWith("apk://")) {
            uri = uri.replace("apk://", "android.resource://" + context.getPackageName() + "/raw/");
        }
        return uri;
    }

    @Override
    public void vibrate() {
        if (settings.isVibrateEnabled()) {
            Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (v != null) {
                // A single 500 ms pulse. API 26 and newer take a VibrationEffect; older versions
                // use the millisecond overload.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    v.vibrate(500);
                }
            }
        }
    }

    @Override
    public void play(String uri) {
        // A null or empty URI does nothing, so a sound that is already playing keeps playing.
        if (uri != null && !uri.isEmpty()) {
            try {
                // The previous ringtone is stopped first so that two sounds never overlap.
                stop();
                uri = toResourceUri(uri);
                // Any failure from here on is swallowed by the catch below, including a null
                // Ringtone for an unusable URI, so playback errors are silent.
                ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
                ringtone.play();
            } catch (Exception e) {
                // the sound could not be played; ignored
            }
        }
    }

    @Override
    public String getDefaultUri() {
        // Gives the device's notification sound as a string, or null when none is set.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        return uri != null ? uri.toString() : null;
    }

    @Override
    public void stop() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }
}
