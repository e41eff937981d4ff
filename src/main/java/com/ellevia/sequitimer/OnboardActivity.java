/*
 * Onboarding screen with two public handlers that each log an analytics event and finish the
 * activity. showExamples returns RESULT_OK and noThanks returns RESULT_CANCELED, each with an
 * empty Intent, so the caller tells the two choices apart only by the result code.
 */
package com.ellevia.sequitimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class OnboardActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;

    /**
     * Needs analytics from onCreate before any handler runs.
     */
    private void logEvent(String id, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        analytics = FirebaseAnalytics.getInstance(this);
    }

    public void showExamples(View v) {
        logEvent("OK", "button");
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public void noThanks(View v) {
        logEvent("NO_THANKS", "button");
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }
}
