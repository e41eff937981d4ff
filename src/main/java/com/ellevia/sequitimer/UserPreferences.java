/*
 * Does the same job as PreferencesFragment, but as an activity: it loads the preferences XML,
 * keeps the three ringtone summaries current through a SharedPreferences listener and fills the
 * speech-language picker once its TextToSpeech engine is ready. Setup happens in onCreate and
 * teardown in onDestroy. Unlike the fragment, it logs nothing to analytics, has no consent row,
 * and passes its debug text to logDebug, whose body is empty.
 */
package com.ellevia.sequitimer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Defines a preferences activity to manage user defined preferences
 */

public class UserPreferences extends PreferenceActivity  implements TextToSpeech.OnInitListener, Preference.OnPreferenceChangeListener {
    /**
     * Created at the end of onCreate and shut down in onDestroy.
     */
    private TextToSpeech textToSpeech;
    private Locale locale;
    /**
     * Kept so onDestroy can unregister the same instance; SharedPreferences holds its listeners
     * weakly, so this field also keeps the listener alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Has an empty body, so every message passed in is discarded.
     */
    void logDebug(String message)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the summary updates, which look preferences up by key and skip any that
        // are missing.
        addPreferencesFromResource(R.xml.preferences);
        // The same store that the change listener below is registered on.
        SharedPreferences sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
        updateRingtoneSummary(sharedPreferences, getResources().getString(R.string.SOUND_TIMER_URI));
        updateRingtoneSummary(sharedPreferences, getResources().getString(R.string.SOUND_INTERVAL_END_URI));
        updateRingtoneSummary(sharedPreferences, getResources().getString(R.string.SOUND_INTERVAL_START_URI));

        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Only the three ringtone keys refresh a summary; other keys are ignored.
                if ( key.equals(getString(R.string.SOUND_TIMER_URI)) || key.equals(getString(R.string.SOUND_INTERVAL_END_URI)) || key.equals(getString(R.string.SOUND_INTERVAL_START_URI)))
                    updateRingtoneSummary(sharedPreferences, key);
            }
        });

        // The engine calls onInit on this activity once it is ready; until then the picker stays
        // as loaded from XML.
        textToSpeech = new TextToSpeech(this, this);
    }

    @Override
    protected void onDestroy() {
        // textToSpeech is never null here, because onCreate always creates it.
        textToSpeech.shutdown();
        SharedPreferences preferences = this.getPreferenceScreen().getSharedPreferences();
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        preferenceListener = null;
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // Stays false when the engine fails or no language qualifies, and the picker is then
        // disabled at the end.
        boolean enableListPreference = false;
        if (status == TextToSpeech.SUCCESS) {
            SharedPreferences sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
            // An empty string means no language has been chosen yet.
            String defaultLocale = sharedPreferences.getString(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE), "");
            if (defaultLocale.equalsIgnoreCase("")) {
                locale = Locale.getDefault();
                // US English replaces the device default only when the engine reports the default
                // as LANG_NOT_SUPPORTED.
                if (textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED)
                    locale = Locale.US;
                Locale.US.getLanguage();
            } else
                locale = new Locale(defaultLocale);

            // Sets the summary before the list is built, so it shows the locale even if no
            // language qualifies.
            updateDefaultLocaleSummary();

            // Upper bound on the number of rows, as each row comes from one locale.
            final int MAX_LANGUAGES = Locale.getAvailableLocales().length;
            String[][] languages = new String[MAX_LANGUAGES][2];
            int totalLanguages = 0;

            Locale[] pickedLocales = Locale.getAvailableLocales();
            for (Locale pickedLocale : pickedLocales) {
                boolean isLanguageAvailable = false;
                try {
                    int language = textToSpeech.isLanguageAvailable(pickedLocale);
                    // Only an exact LANG_AVAILABLE result counts; country-level matches and
                    // exceptions are skipped.
                    if (language == android.speech.tts.TextToSpeech.LANG_AVAILABLE)
                        isLanguageAvailable = true;
                } catch (Exception e) {
                    // the language counts as unavailable
                }
                if (isLanguageAvailable) {
                    logDebug(pickedLocale.getDisplayLanguage());
                    boolean addLanguage = true;
                    // Skips a locale whose language code is already listed, so each code appears
                    // once, with the first display name seen.
                    for (int i = 0; i < totalLanguages; i++) {
                        if (languages[i][1].equalsIgnoreCase(pickedLocale.getLanguage()))
                            addLanguage = false;
                    }
                    if (addLanguage) {
                        languages[totalLanguages][0] = pickedLocale.getDisplayLanguage();
                        // The post-increment stores the code in the current row, then advances the
                        // count.
                        languages[totalLanguages++][1] = pickedLocale.getLanguage();
                    }
                }
            }

            if (totalLanguages > 0) {
                enableListPreference = true;

                // sort languages by entry name
                Arrays.sort(languages,0,totalLanguages, new Comparator<String[]>() {
                    // Display names are compared with String.compareTo, so the order is
                    // case-sensitive and goes by character code; only the filled rows are sorted.
                    @Override
                    public int compare(final String[] entry1, final String[] entry2) {
                        final String time1 = entry1[0];
                        final String time2 = entry2[0];
                        return time1.compareTo(time2);
                    }
                });

                // Parallel arrays, so entry i is shown for value i.
                String[] entries = new String[totalLanguages];
                String[] entryValues = new String[totalLanguages];

                for (int i = 0; i < totalLanguages; i++) {
                    entries[i] = languages[i][0];
                    entryValues[i] = languages[i][1];
                }

                ListPreference listPreference = (ListPreference) findPreference(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE));
                listPreference.setEntries(entries);
                listPreference.setEntryValues(entryValues);
                // setValue also persists the code, so a first run with no saved choice stores the
                // fallback language.
                listPreference.setValue(locale.getLanguage());
                listPreference.setOnPreferenceChangeListener(this);
            }
        }

        // Reached when the engine failed or no language qualified.
        if (enableListPreference == false)
            findPreference(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE)).setEnabled(false);
    }

    /**
     * Needs locale to be set; both callers assign it first.
     */
    private void updateDefaultLocaleSummary() {
        Preference preference = findPreference(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE));
        preference.setSummary(locale.getDisplayName());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The value is a bare language code from entryValues, so the locale has no country.
        locale = new Locale((String)newValue);
        logDebug("default speech locale changed to " + locale.toString());
        updateDefaultLocaleSummary();
        // Applies the choice to the live engine; returning true lets the preference save it.
        textToSpeech.setLanguage(locale);
        return true;
    }

    /**
     * A missing value means the system default ringtone, an empty string means mute, and anything
     * else is a ringtone URI.
     */
    private void updateRingtoneSummary(SharedPreferences sharedPreferences, String key)
    {
        Preference preference = findPreference(key);
        // Returns early when the key is not on this screen.
        if ( preference == null )
            return;

        String uriString = sharedPreferences.getString(key, null);
        String title = "";
        Ringtone ringtone = null;

        if ( uriString == null ) {
            ringtone = RingtoneManager.getRingtone(this, Settings.System.DEFAULT_RINGTONE_URI);
            if ( ringtone != null )
                title = ringtone.getTitle(this);
        }
        else if ( uriString.isEmpty())
            title = getString(R.string.Mute);
        else {
            ringtone = RingtoneManager.getRingtone(this, Uri.parse(uriString));
            if ( ringtone != null )
                title = ringtone.getTitle(this);
        }


        if ( title != "" )
            preference.setSummary(title);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Keys are compared with literal strings that must match the preferences XML; any other
        // key goes only to the base handling.
        if ( preference.getKey().equals("OTHER_COMMENTS"))
        {
            try
            {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.intervaltimer"));
                startActivity(i);
            }
            catch(Exception e) {
                // If the store listing cannot be opened, a toast is shown instead.
                Toast.makeText(getApplicationContext(), "Error: Can't find app store", Toast.LENGTH_LONG).show();
            }
        }
        else if ( preference.getKey().equals("OTHER_FEEDBACK"))
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType( "message/rfc822" );
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@timer.example" } );
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, "");

            try {

                // A chooser lets the user pick a mail app; if none can be started, a toast is
                // shown.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string._send_mail)));
            }
            catch ( ActivityNotFoundException ex ) {
                Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
        else if ( preference.getKey().equals("OTHER_APPS"))
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
            startActivity(myIntent);
        }
        else if ( preference.getKey().equals("OTHER_VIDEO"))
        {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/ExampleChannel/videos"));
            startActivity(myIntent);
        }

        // Every branch still returns the base class's result.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
