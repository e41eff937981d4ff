package com.ellevia.sequitimer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Hosts PreferencesFragment; the main screen's Settings entry opens it.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreferencesFragment())
                    .commit();
        }
    }
}
