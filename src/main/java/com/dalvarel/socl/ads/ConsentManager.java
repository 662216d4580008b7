/*
 * Asks the Google consent SDK for the user's ad consent status and then either shows a consent
 * form or loads the AdView banner, with or without personalization. requestConsent starts the
 * flow, and its listener may call loadConsentForm. That form's own listener calls loadAd once the
 * user closes it, and loadAd attaches a listener that shows or hides the banner. The built form is
 * kept in a field because its load callback needs it to show itself. Form choices are reported to
 * the optional analytics tracker.
 */
package com.dalvarel.socl.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentManager
{
    private final String tag = ConsentManager.class.getSimpleName();

    private Context      context;
    AdView         adView;
    Tracker   tracker;
    ConsentForm form;

    // Handles the consent form for personalized ads and loads the banner accordingly.

    public ConsentManager(Context context, AdView adView, @Nullable Tracker tracker)
    {
        this.context = context;
        this.adView  = adView;
        this.tracker = tracker;
    }

    /**
     * Outside the EEA every status leads to a personalized ad. Inside it, or when location is
     * unknown, UNKNOWN opens the form only if showFormIfUnknown is true and otherwise loads no ad
     * at all. NON_PERSONALIZED loads a non-personalized ad and PERSONALIZED loads a personalized
     * one.
     */
    public final void requestConsent(final boolean showFormIfUnknown)
    {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};

        ConsentInfoUpdateListener consentListener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    if (consentStatus == ConsentStatus.UNKNOWN && showFormIfUnknown) {
                        loadConsentForm();
                    }

                    if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                        loadAd(false);
                    }

                    if (consentStatus != ConsentStatus.PERSONALIZED)
                    {
                        return;
                    }
                }
                loadAd(true);
            }
        };

        // The result arrives asynchronously in consentListener; this call returns at once.
        consentInformation.requestConsentInfoUpdate(publisherIds, consentListener);
    }

    private void loadConsentForm()
    {
        // privacyPolicyUrl() returns null when the URL cannot be parsed, and the builder is given
        // that value as is.
        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyPolicyUrl());
        builder.withListener(new ConsentFormListener() {
            // Called once the form is loaded: shows it
            @Override
            public void onConsentFormLoaded() {
                form.show();
            }

            // Called once the form is closed with the chosen status
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                if (consentStatus == ConsentStatus.NON_PERSONALIZED)
                {
                    trackEvent("Ads_Consent", "Non Personalized");
                    loadAd(false);
                    return;
                }
                trackEvent("Ads_Consent", "Personalized");
                loadAd(true);
            }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        // form must be assigned before load(), since onConsentFormLoaded reads this field to show
        // it.
        form = builder.build();

        // The listener shows the form once its page has loaded
        form.load();
    }

    /**
     * Does nothing when no AdView was given. Each call replaces the AdView's listener, so the
     * banner becomes visible only after an ad loads and is hidden when loading fails.
     */
    private void loadAd(boolean personalized)
    {
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adView.setVisibility(View.GONE);
                }
            });
            Bundle extras = new Bundle();
            if (!personalized) {
                // The "npa" extra set to "1" asks AdMob for non-personalized ads; a personalized
                // request sends an empty extras bundle.
                extras.putString("npa", "1");
            }

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            adView.loadAd(adRequest);
        }
    }

    private void trackEvent(String category, String action)
    {
        // The tracker is optional, so events are dropped when none was passed in.
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .build());
        }
    }

    private static URL privacyPolicyUrl()
    {
        URL url = null;

        try {
            url = new URL("http://www.appmaker.example/privacy-policy/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }
}
