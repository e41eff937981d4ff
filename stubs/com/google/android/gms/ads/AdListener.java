// Stand-in for AdMob's AdListener (Google Mobile Ads SDK,
// com.google.android.gms:play-services-ads), which Maven Central does not serve and which needs
// Google Play services on a device and Google's servers.
package com.google.android.gms.ads;

/**
 * Receives ad events. Without Play services no ad loads, so no ad is ever closed.
 */
public abstract class AdListener {
    /**
     * Only onAdClosed is declared; the SDK's AdListener also has onAdLoaded, onAdFailedToLoad and
     * more.
     */
    public void onAdClosed() {
    }
}
