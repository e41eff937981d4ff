/*
 * Shows banner ads once the user's consent has been settled. attach stores the activity,
 * initializes the mobile ads SDK, runs the subclass hook onAdInit, then asks the consent SDK for
 * the status. Each outcome handled below, from the status request or from the consent form, ends
 * in the subclass hook onAdClosed. The personalized flag set along that path decides whether a
 * later load sends a non-personalized ad request. load creates the banner view lazily and requests
 * an ad; pause, resume and detach act on that view only if it exists.
 */
package com.ellevia.sequitimer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ellevia.sequitimer.model.ActionListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * attach must run first: it sets the activity that initAdView and the consent form use.
 */
public abstract class AdController {
  /**
   * Looked up in attach from the current activity's layout by the R.id.adView id.
   */
  protected LinearLayout adContainer;
  /**
   * Set once by the constructor; used both as the banner's unit id and as the second argument to
   * MobileAds.initialize.
   */
  protected String adUnitId;
  /**
   * Replaced by every attach; the consent form, its intents and new banner views all use whichever
   * activity was attached last.
   */
  protected Activity activity;
  /**
   * Null until showConsentForm builds it; the form loads asynchronously and is shown only from its
   * loaded callback.
   */
  protected ConsentForm consentForm;

  protected static final String TAG = InterstitialAdController.class.getName();

  protected AdView adView = null;
  /**
   * Stays null when the attached activity does not implement ActionListener, because the failed
   * cast is swallowed.
   */
  protected ActionListener adListener;

  /**
   * Set to true only by PERSONALIZED consent. load passes it to buildAdRequest, where true omits
   * the "npa" extra.
   */
  protected boolean personalized = false;

  /**
   * Only stores the unit id; nothing can be loaded until attach has supplied an activity.
   */
  public AdController(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  /**
   * Starts an asynchronous status request, so the listener's callbacks, and the onAdClosed they
   * lead to, arrive after attach has returned.
   */
  private void requestConsentInfo(Activity activityParam) {
    ConsentInformation consentInformation = ConsentInformation.getInstance(activityParam);
    String[] publisherIds = {"pub-0000000000000000"};
    consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
      @Override
      public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        // User's consent status successfully updated.
        if (consentInformation != null) {
          consentInformation.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA);
        }

        // PERSONALIZED falls through so that both granted states end in onAdClosed. The form is
        // shown only for UNKNOWN, and only when the location may be in the EEA.
        switch (consentStatus) {
          case PERSONALIZED:
            // Nothing here resets the flag to false, so once set it stays true for the life of
            // this controller.
            personalized = true;
            // falls through
          case NON_PERSONALIZED:
            onAdClosed();
            return;
          // An unknown status is resolved by the form only when the request location may be in the
          // EEA; anywhere else it goes straight to onAdClosed.
          case UNKNOWN:
            if (consentInformation != null && consentInformation.isRequestLocationInEeaOrUnknown()) {
              showConsentForm();
            } else {
              onAdClosed();
            }
            return;
        }
      }

      // A failed status request still ends in onAdClosed, with personalized left unchanged.
      @Override
      public void onFailedToUpdateConsentInfo(String errorDescription) {
        onAdClosed();
      }
    });
  }

  private String getAdUnitId() {
    return adUnitId;
  }

  /**
   * The form offers personalized, non-personalized and ad-free choices. load() runs
   * asynchronously, so show() waits for the onConsentFormLoaded callback.
   */
  private void showConsentForm() {
    URL privacyUrl = null;
    try {
      // If the URL cannot be parsed, the exception is only printed and privacyUrl stays null when
      // it is passed to the builder.
      privacyUrl = new URL("https://www.vendor.example/files/policies/mobile_privacy_policy_ads.pdf");
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    consentForm =
        new com.google.ads.consent.ConsentForm.Builder(activity, privacyUrl)
            .withListener(new ConsentFormListener() {
              @Override
              public void onConsentFormLoaded() {
                Log.d(TAG, "Requesting Consent: onConsentFormLoaded");
                displayConsentForm();
              }

              @Override
              public void onConsentFormOpened() {
                Log.d(TAG, "Requesting Consent: onConsentFormOpened");
              }

              @Override
              public void onConsentFormClosed(
                  ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                Log.d(TAG, "Requesting Consent: onConsentFormClosed");
                // onAdClosed runs before the user is sent away from the app.
                if (userPrefersAdFree) {
                  // Send the user to the ad-free version's store page, or its website without a store.
                  onAdClosed();
                  final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                  goToMarket.setData(Uri.parse("market://details?id=com.example.vendor.pro"));
                  // If no activity handles the market scheme, the same intent is retried with the
                  // website address.
                  try {
                    activity.startActivity(goToMarket);
                  } catch (ActivityNotFoundException e) {
                    goToMarket.setData(Uri.parse("https://www.vendor.example"));
                    activity.startActivity(goToMarket);
                  }
                  Log.d(TAG, "Requesting Consent: User prefers AdFree");

                } else {
                  Log.d(TAG, "Requesting Consent: Requesting consent again");

                  // Use the consent status that the SDK returns to the callback and store it.
                  switch (consentStatus){
                    case NON_PERSONALIZED:
                      onAdClosed();
                      ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
                      break;
                    case PERSONALIZED:
                      personalized = true;
                      onAdClosed();
                      ConsentInformation.getInstance(activity).setConsentStatus(consentStatus);
                      break;
                    // UNKNOWN is not written back with setConsentStatus, so the next status
                    // request can come back unknown again.
                    case UNKNOWN:
                      onAdClosed();
                      break;
                  }
                }
              }

              @Override
              public void onConsentFormError(String errorDescription) {
                Log.d(TAG, "Requesting Consent: onConsentFormError. Error - " + errorDescription);
                onAdClosed();
              }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build();
    consentForm.load();
  }

  /**
   * Called only from onConsentFormLoaded, by which point showConsentForm has assigned the form.
   */
  private void displayConsentForm() {
    if (consentForm == null) {
      Log.d(TAG, "Consent mConsentForm is null");
    }
    if (consentForm != null) {
      Log.d(TAG, "Showing consent mConsentForm");
      consentForm.show();
    } else {
      Log.d(TAG, "Not Showing consent mConsentForm");
    }
  }

  /**
   * With personalized false, the "npa" extra set to "1" is attached under AdMobAdapter, which asks
   * for non-personalized ads; with true, the request is built with no extras.
   */
  protected AdRequest buildAdRequest(boolean personalized) {
    AdRequest.Builder builder = new AdRequest.Builder();

    if (!personalized) {
      Bundle extras = new Bundle();
      extras.putString("npa", "1");
      builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
    }

    return builder.build();
  }

  /**
   * Must follow attach, because initAdView builds the view with the stored activity. A second call
   * reuses the existing view and only sends a new request.
   */
  public void load() {
    initAdView();

    if (adView != null) {
      adView.loadAd(buildAdRequest(personalized));
    }

  }

  public void detach(Activity activity){
    if (adView != null) {
      // Dropping the view here makes the next load build a fresh one through initAdView.
      adView.destroy();
      adView = null;
    }
  }

  /**
   * Creates a view only when there is none, so the size and unit id are set just once per view.
   */
  protected void initAdView() {
    if (adView == null) {
      adView = new AdView(this.activity);
      adView.setAdSize(AdSize.SMART_BANNER);
      adView.setAdUnitId(getAdUnitId());
    }
  }

  public void attach(Activity activity) {
    this.activity = activity;
    this.adContainer = activity.findViewById(R.id.adView);

    try {
      adListener = (ActionListener)this.activity;
    } catch (ClassCastException ignored) {
    }

    // The SDK is initialized on every attach, with the stored unit id as its second argument.
    MobileAds.initialize(this.activity, getAdUnitId());

    // The subclass hook runs before the consent request starts, so its setup is done before any
    // onAdClosed callback.
    onAdInit();

    requestConsentInfo(activity);
  }

  /**
   * Subclass setup hook, called from attach before consent is requested.
   */
  protected abstract void onAdInit();

  /**
   * Subclass hook reached at the end of each consent path, whether consent was granted, declined,
   * unavailable or failed.
   */
  protected abstract void onAdClosed();

  public void pause() {
    if (adView != null) {
      adView.pause();
    }
  }

  public void resume() {
    if (adView != null) {
      adView.resume();
    }
  }
}
