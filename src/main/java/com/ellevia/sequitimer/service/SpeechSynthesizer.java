/*
 * Speaks text through Android's TextToSpeech engine. The constructor starts the engine, and when
 * onInit reports success it applies the locale that was read from the sound preferences at
 * construction. Later changes to the speech-locale preference re-apply the language through
 * onSharedPreferenceChanged. Each utterance flushes the queue, so new text cuts off the text being
 * spoken. stop only silences the engine, while destroy also shuts it down. Engine errors are
 * logged and never thrown to callers.
 */
package com.ellevia.sequitimer.service;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.ellevia.sequitimer.R;

import java.util.Locale;

public class SpeechSynthesizer implements  TextToSpeech.OnInitListener, SpeechControl {
    private Context context;
    /**
     * Read once in the constructor and used only in onInit. Null selects the device-default logic
     * in setLanguage.
     */
    private String locale;
    private TextToSpeech tts;

    SpeechSynthesizer(  Context context,
                            SoundPreferences settings) {
        this.context = context;
        this.locale = settings.getSpeechLocale();
        // Initialisation finishes asynchronously in onInit, and the language is not set before
        // then.
        this.tts = new TextToSpeech(context, this);

        Log.d(SpeechSynthesizer.class.getSimpleName(), "Constructing");
    }

    private void setLanguage(String locale) {
        try {
            // With no saved locale, the device default is kept when its language is available, with
            // or without its country. Otherwise it falls back to US English.
            if (locale == null) {
                Locale l = Locale.getDefault();
                // check if language is supported
                int result = tts.isLanguageAvailable(l);
                // otherwise set English
                if (result < TextToSpeech.LANG_AVAILABLE) {
                    l = Locale.US;
                }
                // Only the language code is kept and the country is dropped, so en_GB becomes en.
                locale = l.getLanguage();
            }
            // The whole string is passed to the Locale constructor as the language part.
            tts.setLanguage(new Locale(locale));
        }
        catch (Exception e) {
            Log.e(SpeechSynthesizer.class.getSimpleName(), e.getMessage());
        }
    }

    private void speakLegacy(String text) {
        try {
            // Pre-Lollipop overload taking a parameter map. QUEUE_FLUSH drops any pending or
            // playing utterance.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
        }
        catch (Exception e) {
            Log.e(SpeechSynthesizer.class.getSimpleName(), e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakModern(String text) {
        try {
            // API 21 overload; the Bundle and the utterance id are both null.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        }
        catch (Exception e) {
            Log.e(SpeechSynthesizer.class.getSimpleName(), e.getMessage());
        }
    }

    @Override
    public void speak(String text) {
        // Empty text is skipped. text must not be null.
        if (!text.equalsIgnoreCase("")) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speakModern(text);
            }
            else {
                speakLegacy(text);
            }
        }
    }

    @Override
    public void stop() {
        if(tts != null) {
            try {
                Log.d(getClass().getSimpleName(), "Stopping");
                tts.stop();
            }
            catch(Exception e) {
                Log.e(SpeechSynthesizer.class.getSimpleName(), e.getMessage());
            }
        }
    }

    @Override
    public void destroy() {
        if(tts != null) {
            try {
                Log.d(getClass().getSimpleName(), "Stopping and shutting down");
                tts.stop();
                // After shutdown the engine cannot speak again, so destroy ends the use of this
                // object.
                tts.shutdown();
            }
            catch(Exception e) {
                Log.e(SpeechSynthesizer.class.getSimpleName(), e.getMessage());
            }
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            Log.d(SpeechSynthesizer.class.getSimpleName(), "Initialised");
            // The language can only be applied once the engine has initialised, which is why it is
            // set here and not in the constructor.
            setLanguage(this.locale);
        } else {
            Log.e(SpeechSynthesizer.class.getSimpleName(), "TimerService: error initializing TextToSpeech engine");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Only the speech-locale key, whose name comes from a string resource, is handled. A
        // missing value gives null, which brings back the device-default choice.
        if (key.equals(context.getResources().getString(R.string.DEFAULT_SPEECH_LOCALE))) {
            setLanguage(sharedPreferences.getString(key, null));
        }
    }
}
