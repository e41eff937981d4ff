/*
 * Adds a full-screen interstitial to the banner ad controller for the same host activity.
 * createBannerView and onAdInit both run initAdView, which runs the superclass version and then
 * lazily creates and preloads the interstitial. showInterstitial shows a loaded ad or runs the
 * activity's ActionListener at once, and closing an ad reloads it before running that same
 * listener. Any exception during setup or loading leaves interstitialAd null, which sends later
 * calls straight to the listener.
 */
package com.ellevia.sequitimer;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ellevia.sequitimer.model.ActionListener;

public class InterstitialAdController extends AdController {
    private InterstitialAd interstitialAd;

    public InterstitialAdController(String adUnitId) {
        super(adUnitId);
    }

    private void setUpInterstitial() {
        // The null check makes setup run once, so repeated initAdView calls reuse the existing ad.
        if (interstitialAd == null) {
            try {
                // The host activity must implement ActionListener; if the cast throws, the catch
                // leaves interstitialAd null.
                adListener = (ActionListener) activity;
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(activity.getResources().getString(R.string.admob_interstitial_main_unit_id));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Preloads the next ad before running the action, so a later
                        // showInterstitial can find one ready.
                        requestNewInterstitial();
                        adListener.execute();
                    }
                });

                requestNewInterstitial();
            } catch (Exception e) {
                interstitialAd = null;
            }
        }
    }

    private void requestNewInterstitial() {
        if (interstitialAd != null) {
            try {
                interstitialAd.loadAd(buildAdRequest(personalized));
            } catch (Exception e) {
                interstitialAd = null;
                Log.e(TAG, "requestNewInterstitial: ", e);
            }
        }
    }

    @Override
    protected void initAdView() {
        super.initAdView();
        setUpInterstitial();
    }

    public View createBannerView(Activity activity) {
        // Must be set before initAdView, which reaches setUpInterstitial and reads this field.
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
        load();
    }

    public void showInterstitial() {
        try {
            if (interstitialAd != null) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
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
