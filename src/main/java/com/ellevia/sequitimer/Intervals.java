/*
 * Adds an InterstitialAdController to IntervalsActivity; it is created and attached in onCreate
 * and detached and released in onDestroy before the superclass teardown.
 */
package com.ellevia.sequitimer;

import android.os.Bundle;

public class Intervals extends IntervalsActivity {

    private InterstitialAdController adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

}
