// Stand-in for the Google Mobile Ads Consent SDK (com.google.android.ads.consent:consent-library),
// which Maven Central does not serve and which needs Google Play services on a device and Google's
// servers.
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

/**
 * The consent state of this device. Offline, the status can't be fetched and the location is unknown.
 */
public class ConsentInformation {
    private static final String TAG = "Consent";
    private static final String PREFERENCES = "consent_information";
    private static ConsentInformation instance;
    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation(context);
        }
        return instance;
    }

    /**
     * The update needs Google's servers, so it fails and says why.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // The listener is called before this returns, where the SDK answers only after its network
        // request finishes.
        listener.onFailedToUpdateConsentInfo("Could not fetch consent status for "
                + String.join(",", publisherIds) + ": Google Play services and network unavailable");
    }

    /**
     * Applies to registered test devices only; there are none here, so it is only logged.
     */
    public void setDebugGeography(DebugGeography debugGeography) {
        Log.d(TAG, "Debug geography " + debugGeography + " ignored: not a test device");
    }

    /**
     * The user's choice is kept on the device.
     */
    public void setConsentStatus(ConsentStatus consentStatus) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("consent_status", consentStatus.name()).apply();
    }

    /**
     * The location comes from Google's servers; offline it is unknown, so the answer is true.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
