// Stand-in for the Google Mobile Ads Consent SDK (com.google.android.ads.consent:consent-library),
// which Maven Central does not serve and which needs Google Play services on a device and Google's
// servers.
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/**
 * The consent form is a page from Google's servers: offline it can't be loaded, so load() and show()
 * report an error to the listener.
 */
public class ConsentForm {
    private final ConsentFormListener listener;
    private final URL privacyUrl;

    private ConsentForm(Builder builder) {
        this.listener = builder.listener;
        this.privacyUrl = builder.privacyUrl;
    }

    /**
     * Always reports an error, where the SDK's form calls onConsentFormLoaded once its page loads.
     */
    public void load() {
        if (listener != null) {
            listener.onConsentFormError("Could not load consent form (privacy policy " + privacyUrl
                    + "): Google Play services and network unavailable");
        }
    }

    /**
     * Always reports an error, where the SDK shows a loaded form and calls onConsentFormOpened.
     */
    public void show() {
        if (listener != null) {
            listener.onConsentFormError("Consent form not loaded");
        }
    }

    public static class Builder {
        private final URL privacyUrl;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        // The three options choose the form's buttons; a form that can't load shows none.
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
