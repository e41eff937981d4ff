/*
 * Settings screen built from the preferences XML that keeps three ringtone summaries and a
 * speech-language picker in step with SharedPreferences. Attaching registers a change listener and
 * starts a TextToSpeech engine. Its onInit callback fills the picker with one entry per language
 * code the engine reports as available, sorted by display name. Taps on the extra rows open
 * outside screens or the consent form and log an analytics event. Detaching shuts the engine down
 * and unregisters the listener, and the consent row is removed when the location is known to be
 * outside the EEA.
 */
package com.ellevia.sequitimer;

import android.annotation.TargetApi;
import android.os.Build;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.consent.ConsentInformation;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Defines a preferences fragment to manage user defined preferences
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PreferencesFragment extends PreferenceFragment implements TextToSpeech.OnInitListener, Preference.OnPreferenceChangeListener {
    /**
     * Non-null between attach and detach; the null check in initTextToSpeech keeps the two
     * onAttach overloads from creating two engines.
     */
    private TextToSpeech textToSpeech;
    /**
     * Current speech locale: the saved language code, or else the device default, with US English
     * as the fallback when the engine does not support the default.
     */
    private Locale locale;
    /**
     * Kept so onDetach can unregister the same instance; SharedPreferences holds its listeners
     * weakly, so this field also keeps the listener alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Set in onCreate and read by logSelection, so taps can only be logged after onCreate has run.
     */
    private FirebaseAnalytics analytics;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Summaries are filled here rather than on attach, because findPreference needs the
        // hierarchy that onCreate loads.
        super.onActivityCreated(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Fills each ringtone summary once from the stored values; later edits go through the
        // listener registered in initTextToSpeech.
        updateRingtoneSummary(sharedPreferences, getResources().getString(R.string.SOUND_TIMER_URI));
        updateRingtoneSummary(sharedPreferences, getResources().getString(R.string.SOUND_INTERVAL_END_URI));
        updateRingtoneSummary(sharedPreferences, getResources().getString(R.string.SOUND_INTERVAL_START_URI));
        removeGdprPreference(getActivity());
    }

    /**
     * Both overloads exist because older platforms call only the Activity version, while newer
     * ones call both; the null check in initTextToSpeech absorbs the second call.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initTextToSpeech(activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initTextToSpeech(context);
    }

    private void initTextToSpeech(Context context) {
        // The second call per attachment is a no-op here, so only one listener and one engine
        // exist at a time.
        if (textToSpeech == null) {
            // Registers the summary listener and stores it in preferenceListener in one
            // expression.
            PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only the three ringtone keys refresh a summary; changes to any other key are
                    // ignored here.
                    if ( key.equals(getString(R.string.SOUND_TIMER_URI)) || key.equals(getString(R.string.SOUND_INTERVAL_END_URI)) || key.equals(getString(R.string.SOUND_INTERVAL_START_URI)))
                        updateRingtoneSummary(sharedPreferences, key);
                }
            });

            // The engine reports readiness later by calling onInit on this fragment; until then
            // the language picker stays as loaded from XML.
            textToSpeech = new TextToSpeech(getActivity(), PreferencesFragment.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the preference hierarchy that every findPreference call in this fragment depends
        // on.
        addPreferencesFromResource(R.xml.preferences);
        // Uses the application context, so the analytics instance does not hold on to this
        // activity.
        analytics = FirebaseAnalytics.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public void onDetach()
    {
        // Shutting the engine down releases it; setting the field to null lets a later attach
        // create a fresh engine through initTextToSpeech.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        preferenceListener = null;
        super.onDetach();
    }

    @Override
    public void onInit(int status) {
        // Stays false when the engine fails or no language qualifies, and in either case the
        // picker is disabled at the end.
        boolean enableListPreference = false;
        if (status == TextToSpeech.SUCCESS) {
            SharedPreferences sharedPreferences = this.getPreferenceScreen().getSharedPreferences();
            // An empty string means no language has been chosen yet.
            String defaultLocale = sharedPreferences.getString(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE), "");
            if (defaultLocale.equalsIgnoreCase("")) {
                // With no saved choice the device default is used, unless the engine reports it as
                // LANG_NOT_SUPPORTED, in which case US English is used.
                locale = Locale.getDefault();
                if (textToSpeech.isLanguageAvailable(locale) == TextToSpeech.LANG_NOT_SUPPORTED)
                    locale = Locale.US;
                Locale.US.getLanguage();
            } else
                locale = new Locale(defaultLocale);

            // Sets the summary before the list is built, so it shows the locale even when no
            // language qualifies.
            updateDefaultLocaleSummary();

            // Upper bound on the number of rows, since each row comes from one available locale.
            final int MAX_LANGUAGES = Locale.getAvailableLocales().length;
            String[][] languages = new String[MAX_LANGUAGES][2];
            int totalLanguages = 0;

            Locale[] pickedLocales = Locale.getAvailableLocales();
            // Only an exact LANG_AVAILABLE result counts, so locales that return
            // LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE are left out, and an exception
            // counts as unavailable.
            for (Locale pickedLocale : pickedLocales) {
                boolean isLanguageAvailable = false;
                try {
                    int language = textToSpeech.isLanguageAvailable(pickedLocale);
                    if (language == android.speech.tts.TextToSpeech.LANG_AVAILABLE)
                        isLanguageAvailable = true;
                } catch (Exception e) {
                    // the language counts as unavailable
                }
                if (isLanguageAvailable) {
                    Log.d(PreferencesFragment.class.getName(), pickedLocale.getDisplayLanguage());
                    boolean addLanguage = true;
                    // A linear scan on the language code, so several locales of one language give
                    // a single row, and the first one met supplies the display name.
                    for (int i = 0; i < totalLanguages; i++) {
                        if (languages[i][1].equalsIgnoreCase(pickedLocale.getLanguage()))
                            addLanguage = false;
                    }
                    if (addLanguage) {
                        languages[totalLanguages][0] = pickedLocale.getDisplayLanguage();
                        // The post-increment stores the code in the current row and then advances
                        // the count.
                        languages[totalLanguages++][1] = pickedLocale.getLanguage();
                    }
                }
            }

            if (totalLanguages > 0) {
                enableListPreference = true;

                // sort languages by entry name
                Arrays.sort(languages, 0, totalLanguages, new Comparator<String[]>() {
                    // Compares display names with String.compareTo, so the order goes by character
                    // code and is case-sensitive; only rows 0 to totalLanguages - 1 are sorted,
                    // because later rows are still null.
                    @Override
                    public int compare(final String[] entry1, final String[] entry2) {
                        final String time1 = entry1[0];
                        final String time2 = entry2[0];
                        return time1.compareTo(time2);
                    }
                });

                // Splits the sorted rows into parallel arrays, since ListPreference shows
                // entries[i] for entryValues[i].
                String[] entries = new String[totalLanguages];
                String[] entryValues = new String[totalLanguages];

                for (int i = 0; i < totalLanguages; i++) {
                    entries[i] = languages[i][0];
                    entryValues[i] = languages[i][1];
                }

                ListPreference listPreference = (ListPreference) findPreference(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE));
                listPreference.setEntries(entries);
                listPreference.setEntryValues(entryValues);
                // setValue also persists the code, so on a first run with no saved choice the
                // fallback language gets stored.
                listPreference.setValue(locale.getLanguage());
                // Only a choice the user makes in the list reaches onPreferenceChange.
                listPreference.setOnPreferenceChangeListener(this);
            }
        }

        // Reached when the engine failed or no language qualified.
        if (!enableListPreference)
            findPreference(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE)).setEnabled(false);
    }

    /**
     * Needs locale to be set; both callers assign it before calling.
     */
    private void updateDefaultLocaleSummary() {
        Preference preference = findPreference(getResources().getString(R.string.DEFAULT_SPEECH_LOCALE));
        preference.setSummary(locale.getDisplayName());
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is one of the entryValues, a bare language code, so the new Locale has no
        // country.
        locale = new Locale((String)newValue);
        Log.d(PreferencesFragment.class.getName(), "default speech locale changed to " + locale.toString());
        updateDefaultLocaleSummary();
        // Switches the live engine at once; returning true lets the preference store the new code.
        textToSpeech.setLanguage(locale);
        return true;
    }

    /**
     * A missing value means the system default ringtone, an empty string means mute, and anything
     * else is parsed as a ringtone URI; the summary is left unchanged when no title results, for
     * example when the ringtone cannot be resolved.
     */
    private void updateRingtoneSummary(SharedPreferences sharedPreferences, String key)
    {
        // Returns early when the key is not on this screen.
        Preference preference = findPreference(key);
        if ( preference == null )
            return;

        String uriString = sharedPreferences.getString(key, null);
        String title = "";
        Ringtone ringtone;

        if ( uriString == null ) {
            ringtone = RingtoneManager.getRingtone(getActivity(), Settings.System.DEFAULT_RINGTONE_URI);
            if ( ringtone != null )
                title = ringtone.getTitle(getActivity());
        }
        else if ( uriString.isEmpty())
            title = getString(R.string.Mute);
        else {
            ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(uriString));
            if ( ringtone != null )
                title = ringtone.getTitle(getActivity());
        }

        if (title != null && !title.isEmpty())
            preference.setSummary(title);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Keys are matched against literal strings that must equal the keys in the preferences
        // XML; any other key goes only to the base handling.
        String id = preference.getKey();
        switch(id) {
            case "OTHER_COMMENTS": {
                logSelection("OTHER_COMMENTS", "item");
                // If the store listing cannot be opened, a toast is shown instead.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.intervaltimer"));
                    startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Error: Can't find app store", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case "OTHER_FEEDBACK": {
                logSelection("OTHER_FEEDBACK", "item");
                // The mail MIME type narrows the chooser to mail apps; the catch shows a toast
                // when no activity can be started.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@timer.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, "");

                try {
                    startActivity(Intent.createChooser(intent, getResources().getString(R.string._send_mail)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case "OTHER_APPS": {
                logSelection("OTHER_APPS", "item");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                startActivity(myIntent);
                break;
            }
            case "OTHER_VIDEO": {
                logSelection("OTHER_VIDEO", "item");
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/user/ExampleChannel/videos"));
                startActivity(myIntent);
                break;
            }
            // This row exists only when removeGdprPreference kept it; tapping it asks for ad
            // consent again.
            case "OTHER_GDPR":
                logSelection("OTHER_GDPR", "item");
                AdConsentManager.requestConsent(getActivity());
                break;
            default:
                break;
        }
        // Every branch, including default, still passes to the base class and returns its result.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Logs a SELECT_CONTENT event with the preference key as the item id; analytics must already
     * be set by onCreate.
     */
    private void logSelection(String id, String category) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Removes OTHER_GDPR from CATEGORY_OTHER when the location is known to be outside the EEA. Nothing is
     * removed if the category is absent.
     */
    private void removeGdprPreference(Context context) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        if (!consentInformation.isRequestLocationInEeaOrUnknown()) {
            PreferenceCategory other = (PreferenceCategory) findPreference("CATEGORY_OTHER");
            if (other != null) {
                Preference leadIn = other.findPreference("OTHER_GDPR");
                other.removePreference(leadIn);
            }
        }
    }
}
