// Stand-in for AdMob's AdView (Google Mobile Ads SDK, com.google.android.gms:play-services-ads),
// which Maven Central does not serve and which needs Google Play services on a device and Google's
// servers.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner view that stays empty (no height), as on a device without Play services, offline: no ad loads.
 */
public class AdView extends FrameLayout {
    private static final String TAG = "Ads";
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs, where the SDK requests a banner and shows it in this view.
     */
    public void loadAd(AdRequest request) {
        Log.w(TAG, "Banner " + adUnitId + " (" + adSize + "), " + request + ": no ad, Google Play services unavailable");
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
