package com.ellevia.sequitimer;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.i;
import com.ellevia.sequitimer.model.ActionListener;

public class InterstitialAdController extends AdController {
    private i interstitialAd;

    public InterstitialAdController(String adFree) {
        super(adFree);
    }

    /**
     * Runs only while interstitialAd is null. Any setup failure resets it to null, so a later call
     * retries.
     */
    private void showConsentForm() {
        if (interstitialAd == null) {
            try {
                // The activity must implement ActionListener. Otherwise the ClassCastException is
                // caught below.
                adListener = (ActionListener) activity;
                interstitialAd = new i(activity);
                interstitialAd.a(activity.getResources().getString(R.string.admob_interstitial_main_unit_id));
                interstitialAd.a(new b_2() {
                    @Override
                    public void a() {
                        displayConsentForm();
                        adListener.execute();
                    }
                });

                displayConsentForm();
            } catch (Exception e) {
                interstitialAd = null;
            }
        }
    }

    private void displayConsentForm() {
        if (interstitialAd != null) {
            try {
                interstitialAd.a(buildAdRequest(adFree));
            } catch (Exception e) {
                interstitialAd = null;
                Log.e(TAG, "requestNewInterstitial: ", e);
            }
        }
    }

    @Override
    protected void initAdView() {
        super.initAdView();
        showConsentForm();
    }

    public View requestConsentInfo(Activity activity) {
        // Must be set before initAdView, which reaches showConsentForm and reads this field.
        this.activity = activity;
        initAdView();
        return adView;
    }

    @Override
    protected void onAdInit() {
        initAdView();
        adContainer.addView(adView);
    }

    @Override
    protected void onAdClosed() {
        loadAd();
    }

    /**
     * adListener.execute runs on every branch, including the catch, so the caller always
     * continues.
     */
    public void getAdUnitId() {
        try {
            if (interstitialAd != null) {
                if (interstitialAd.b()) {
                    interstitialAd.c();
                } else {
                    adListener.execute();
                }
            } else {
                adListener.execute();
            }
        } catch (Exception e) {
            Log.e(TAG, "requestNewInterstitial: ", e);
            adListener.execute();
        }
    }
}
