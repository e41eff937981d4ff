/*
 * Lists screen on BaseListsActivity that pins a banner from an InterstitialAdController to the
 * bottom of its main layout and hosts an ItemImportFragment in that same layout. onCreate builds
 * the controller and banner, then calls load. initViews adds the fragment to the layout.
 */
package com.ellevia.sequitimer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class TimerListsFragmentActivity extends BaseListsActivity {

    private InterstitialAdController adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adManager = new InterstitialAdController(getResources().getString(
                R.string.admob_banner_main_unit_id));
        View v = adManager.createBannerView(this);
        // Place the banner at the bottom of the screen
        if (v != null) {
            RelativeLayout lists_main_layout = (RelativeLayout) findViewById(R.id.lists_main_layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lists_main_layout.addView(v, params);
        }
        adManager.load();
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from detach is logged and swallowed so the superclass teardown still
            // runs.
            adManager.detach(this);
        } catch (Exception e) {
            Log.d("SequiTimer", e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // Add the lists fragment only if none is attached yet
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so adding again
        // would place a second copy in the layout.
        if (fm.findFragmentById(R.id.lists_main_layout) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.lists_main_layout, new ItemImportFragment());
            ft.commit();
        }
    }
}
