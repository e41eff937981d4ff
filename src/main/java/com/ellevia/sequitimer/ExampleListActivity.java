/*
 * Adds an InterstitialAdController to the base example list screen. The controller is built from a
 * string resource unit id and attached in onCreate. It is paused and resumed with the activity,
 * then detached and dropped in onDestroy before the superclass teardown, so it is unusable
 * afterwards. execute, the ActionListener callback, does nothing here.
 */
package com.ellevia.sequitimer;

import android.os.Bundle;

import com.ellevia.sequitimer.model.ActionListener;

public class ExampleListActivity extends BaseExampleListActivity implements
        ActionListener {

    private InterstitialAdController adManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new InterstitialAdController(getResources().getString(
                R.string.admob_banner_example_unit_id));
        adManager.attach(this);
    }

    @Override
    protected void onDestroy() {
        adManager.detach(this);
        adManager = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
    }

    @Override
    public void execute() {
        // Nothing to do here.
    }
}
