/*
 * Builds a consent form that offers personalized ads, non-personalized ads or an ad-free option,
 * loads it, and shows it once its listener reports the load. The form sits in a static field so
 * that the load callback can reach it through onConsentFormLoaded and showConsentForm. When the
 * form closes, choosing ad-free opens a store page for a separate package. Otherwise a
 * personalized or non-personalized answer is saved in ConsentInformation.
 */
package com.ellevia.sequitimer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class AdConsentManager {
    private static final String logTag = AdConsentManager.class.getName();
    /**
     * Each requestConsent call replaces this form. A load callback from an earlier form therefore
     * shows whichever form was built last.
     */
    private static ConsentForm consentForm;

    static String getLogTag(){
        return logTag;
    }

    public static void requestConsent(final Context context) {
        // If the literal cannot be parsed, the stack trace is printed and the builder receives
        // null.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://www.appvendor.example/files/policies/mobile_privacy_policy_ads.pdf");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        consentForm = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(getLogTag(), "Requesting Consent: onConsentFormLoaded");
                        // Showing happens here and not after load() returns, because this callback
                        // marks the end of loading.
                        AdConsentManager.onConsentFormLoaded();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.d(getLogTag(), "Requesting Consent: onConsentFormOpened");
// Consent form was opened.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(getLogTag(), "Requesting Consent: onConsentFormError. Error - " + errorDescription);
// Consent form error.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(getLogTag(), "Requesting Consent: onConsentFormClosed");
                        // The ad-free choice wins, and no consent status is saved on that branch.
                        if (userPrefersAdFree) {
// Buy or Subscribe
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=com.ellevia.sequitimer.pro"));
                            context.startActivity(intent);
                            Log.d(getLogTag(), "Requesting Consent: User prefers AdFree");
                        } else {
                            Log.d(getLogTag(), "Requesting Consent: Requesting consent again");
                            // Only the two explicit answers are saved. Any other status, such as
                            // UNKNOWN, leaves the stored consent as it was.
                            switch (consentStatus) {
                                case PERSONALIZED:
                                case NON_PERSONALIZED:
                                    ConsentInformation.getInstance(context).setConsentStatus(consentStatus);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withAdFreeOption()
                .build();
        // The form is shown later from the listener's onConsentFormLoaded, not here.
        consentForm.load();
    }

    static void onConsentFormLoaded() {
        showConsentForm();
    }

    private static void showConsentForm() {
        // Guards against a call made before requestConsent has built a form.
        if (consentForm != null)
            consentForm.show();
    }

}
