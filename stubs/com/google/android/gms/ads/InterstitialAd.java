// Stand-in for AdMob's InterstitialAd (Google Mobile Ads SDK,
// com.google.android.gms:play-services-ads), which Maven Central does not serve and which needs
// Google Play services on a device and Google's servers.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad that never loads, as on a device without Play services, offline: isLoaded() is
 * false, so callers go straight on.
 */
public final class InterstitialAd {
    private static final String TAG = "Ads";
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Only logs and never calls adListener, where the SDK loads an ad and reports the outcome to
     * it.
     */
    public void loadAd(AdRequest request) {
        Log.w(TAG, "Interstitial " + adUnitId + ", " + request + ": no ad, Google Play services unavailable");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w(TAG, "Interstitial " + adUnitId + " not shown: no ad loaded");
    }
}
