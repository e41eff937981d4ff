/*
 * Opens SettingsActivity under Robolectric and checks that PreferencesFragment shows the stored
 * choices and that they reach TimerService and SequiTimerActivity. Choices are written to the
 * default shared preferences, which the screen and the service both read. open() must run before
 * summary() or any lookup on fragment. engineReady() must come right after whatever creates a
 * TextToSpeech, since it answers only the newest instance.
 */
package com.ellevia.sequitimer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.ellevia.sequitimer.service.TimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private SettingsActivity activity;
    private PreferencesFragment fragment;

    @Before
    public void setUp() {
        // Only these two locales are reported available, so the language list holds exactly French
        // and German.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Runs the work the activity posted during setup before the fragment is looked up.
        shadowOf(getMainLooper()).idle();
        fragment = (PreferencesFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The engine answers the last TextToSpeech made, as a device's engine does once bound. */
    private static void engineReady() {
        // Calls the stored init listener with SUCCESS; code waiting for the engine runs only then.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private String key(int id) {
        return app.getString(id);
    }

    private CharSequence summary(int id) {
        // Looks up by the string the resource id names; a missing preference gives a
        // NullPointerException here.
        return fragment.findPreference(key(id)).getSummary();
    }

    @Test
    public void soundSummariesShowTheChosenSoundOrMute() {
        // Registered with the shadow media player as a 1000 ms sound before the summary is built.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///sdcard/Notifications/Bell.ogg"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An empty URI means no sound, which the summary shows as Mute.
        prefs.edit().putString(key(R.string.SOUND_INTERVAL_END_URI), "file:///sdcard/Notifications/Bell.ogg")
                .putString(key(R.string.SOUND_TIMER_URI), "").commit();
        open();
        assertEquals("Bell.ogg", summary(R.string.SOUND_INTERVAL_END_URI).toString());
        assertEquals("Mute", summary(R.string.SOUND_TIMER_URI).toString());
        // These preferences are looked up by literal keys, not by resource ids.
        for (String k : new String[]{"VIBRATE_PHONE", "WAKE_LOCK_PREFERENCE", "SOUND_INTERVAL_START_URI", "OTHER_GDPR"}) {
            assertNotNull(k, fragment.findPreference(k));
        }
        // A new choice is shown at once.
        prefs.edit().putString(key(R.string.SOUND_INTERVAL_END_URI), "").commit();
        assertEquals("Mute", summary(R.string.SOUND_INTERVAL_END_URI).toString());
    }

    @Test
    public void vibrateAndWakeLockChoicesReachTheRun() {
        // After opening, the two setters below store vibration on and a dim-screen wake lock in
        // the preferences, as a pick on screen would.
        open();
        ((CheckBoxPreference) fragment.findPreference(key(R.string.VIBRATE_PHONE))).setChecked(true);
        ((ListPreference) fragment.findPreference(key(R.string.WAKE_LOCK_PREFERENCE))).setValue(String.valueOf(PowerManager.SCREEN_DIM_WAKE_LOCK));

        ItemImportFragment lists = new ItemImportFragment();
        ((TimerApplication) app).androidInjector().inject(lists);
        // One item of 1000 ms.
        lists.sequenceLoader.loadJson("{\"sequence\":[{\"label\":\"A\",\"description\":\"\",\"time_ms\":1000,"
                + "\"pause_after\":false,\"repeat\":1}]}");
        Robolectric.buildService(TimerService.class, new Intent()).create().startCommand(0, 1);
        // 1500 ms runs the 1000 ms item to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The last vibration the shadow saw lasted 500 ms, so the vibration choice reached the
        // run.
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Application.VIBRATOR_SERVICE)).getMilliseconds());

        // Play holds the chosen lock; when the screen is recreated mid-run, the old one lets it go.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The main screen is built from the intent the splash screen started, as the app reaches
        // it on a device.
        ActivityController<SequiTimerActivity> main = Robolectric.buildActivity(SequiTimerActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.buttonPlay).performClick();
        // Reflection reads the lock held by the presenter's alarm; mFlags is the level passed to
        // newWakeLock.
        PowerManager.WakeLock lock = ReflectionHelpers.getField(((TimerPresenter) main.get().sequence).alarm, "wakeLock");
        assertTrue(lock.isHeld());
        assertEquals(PowerManager.SCREEN_DIM_WAKE_LOCK, (int) ReflectionHelpers.getField(lock, "mFlags"));
        main.recreate();
        main.get().findViewById(R.id.buttonStop).performClick();
        // lock still refers to the object taken before recreation, so this checks the old screen's
        // lock.
        assertFalse(lock.isHeld());
    }

    @Test
    public void speechLanguagesComeFromTextToSpeechAndThePickIsUsed() {
        // With none picked, the device's language is used when the engine has it for the country.
        Locale device = Locale.getDefault();
        // Locale.FRANCE is fr_FR; the service is expected to choose the language-only
        // Locale.FRENCH.
        Locale.setDefault(Locale.FRANCE);
        Robolectric.buildService(TimerService.class, new Intent()).create();
        engineReady();
        assertEquals(Locale.FRENCH, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
        // Restored so later tests see the device default again.
        Locale.setDefault(device);

        open();
        // Answers the engine the settings screen made, before its language list is checked.
        engineReady();
        ListPreference languages = (ListPreference) fragment.findPreference(key(R.string.DEFAULT_SPEECH_LOCALE));
        assertArrayEquals(new CharSequence[]{"French", "German"}, languages.getEntries());
        // Entries are display names and entry values are language codes, in the same order.
        assertArrayEquals(new CharSequence[]{"fr", "de"}, languages.getEntryValues());

        // As the list dialog does on a pick.
        if (languages.getOnPreferenceChangeListener().onPreferenceChange(languages, "de")) {
            // Stored only if the change listener accepted the pick, as ListPreference does.
            languages.setValue("de");
        }
        assertEquals("de", prefs.getString(key(R.string.DEFAULT_SPEECH_LOCALE), null));
        // The summary is the display name of the stored code, here de.
        assertEquals(Locale.GERMAN.getDisplayName(), languages.getSummary().toString());

        // A new service reads the stored code and sets the language-only Locale.GERMAN.
        Robolectric.buildService(TimerService.class, new Intent()).create();
        engineReady();
        assertEquals(Locale.GERMAN, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
    }

    @Test
    public void linkItemsStartTheirIntents() {
        open();
        // Each pair is a preference key and the data URI its click must view.
        String[][] links = {
                {"OTHER_COMMENTS", "market://details?id=com.example.intervaltimer"},
                {"OTHER_APPS", "https://play.google.com/store/apps/developer?id=Example+Studio"},
                {"OTHER_VIDEO", "http://www.youtube.com/user/ExampleChannel/videos"}};
        for (String[] link : links) {
            // Called directly, as the preference screen does on a tap.
            fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(link[0]));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[1], started.getDataString());
        }
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("OTHER_FEEDBACK"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Feedback starts a chooser, so the SEND intent is read from its EXTRA_INTENT extra.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
