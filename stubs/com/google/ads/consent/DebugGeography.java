// Stand-in for the Google Mobile Ads Consent SDK (com.google.android.ads.consent:consent-library),
// which no registry serves and which needs Google Play services on a device and Google's servers.
package com.google.ads.consent;

/**
 * A location to pretend on test devices.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_NOT_EEA
}
