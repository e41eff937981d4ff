/*
 * Main timer screen that adds an InterstitialAdController to MainScreenActivity, tied to the
 * activity's create, pause, resume and destroy calls. execute, the ActionListener callback, calls
 * launchListEditor, and openListEditor is overridden to show the interstitial through the
 * controller.
 */
package com.ellevia.sequitimer;

import android.os.Bundle;

import com.ellevia.sequitimer.model.ActionListener;

public class SequiTimerActivity extends MainScreenActivity implements ActionListener {

    private InterstitialAdController adManager;

    @Override
    public void execute() {
        launchListEditor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new InterstitialAdController(getResources().getString(
                R.string.admob_banner_main_unit_id));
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
    protected void openListEditor() {
        adManager.showInterstitial();
    }
}
