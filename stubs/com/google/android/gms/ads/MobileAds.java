// Stand-in for AdMob's MobileAds (Google Mobile Ads SDK, com.google.android.gms:play-services-ads),
// which Maven Central does not serve and which needs Google Play services on a device and Google's
// servers.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Without Play services there is nothing to start; the call is only logged.
     */
    public static void initialize(Context context, String applicationCode) {
        Log.w("Ads", "MobileAds not initialized for " + applicationCode + ": Google Play services unavailable");
    }
}
