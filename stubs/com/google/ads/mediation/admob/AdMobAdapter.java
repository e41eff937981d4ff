// Stand-in for AdMob's mediation adapter class (Google Mobile Ads SDK, play-services-ads), which
// Maven Central does not serve and which needs Google Play services on a device and Google's
// servers. Only its class is used: it keys the AdMob network extras of an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
