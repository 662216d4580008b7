package com.dalvarel.socl.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentForm$3;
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
import java.util.Arrays;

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

    public final void requestConsent(final boolean consentAYes)
    {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};

        ConsentInfoUpdateListener consentListener = new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus)
            {
                if (ConsentInformation.getInstance(context).f()) {
                    if (consentStatus == ConsentStatus.UNKNOWN && consentAYes) {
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

        // Hint for registering this device as a test device
        if(!consentInformation.b()) {
            String deviceId = consentInformation.a();
            StringBuilder message =
                    new StringBuilder(String.valueOf(deviceId).length() + 93);
            message.append("Use ConsentInformation.getInstance(context)")
                    .append(".addTestDevice(\"").append(deviceId)
                    .append("\") to get test ads on this device.");
        }

        // Create an ConsentInfoUpdateTask, passing in the consent information class and the
        // ConsentInfoUpdatedListener, then execute the request.
        ConsentInformation.ConsentInfoUpdateTask infoUpdateTask =
                new ConsentInformation.ConsentInfoUpdateTask("https://adservice.google.com/getconfig/pubvendors", consentInformation, Arrays.asList(publisherIds), consentListener);
        infoUpdateTask.execute();
    }

    private void loadConsentForm()
    {
        ConsentForm.Builder builder = new ConsentForm.Builder(context, privacyPolicyUrl());
        builder.listener = new ConsentFormListener() {
            // Called once the form is loaded: shows it in a full-screen dialog
            @Override
            public void a() {
                ConsentForm consentForm = form;
                if (consentForm.loadState == ConsentForm.LoadState.LOADED && !ConsentInformation.getInstance(consentForm.context).c()) {
                    consentForm.dialog.getWindow().setLayout(-1, -1);
                    consentForm.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    consentForm.dialog.setOnShowListener(new ConsentForm$3(consentForm));
                    consentForm.dialog.show();
                    consentForm.dialog.isShowing();
                }
            }

            // Called once the form is closed with the chosen status
            @Override
            public void a(ConsentStatus consentStatus) {
                if (consentStatus == ConsentStatus.NON_PERSONALIZED)
                {
                    trackEvent("Ads_Consent", "Non Personalized");
                    loadAd(false);
                    return;
                }
                trackEvent("Ads_Consent", "Personalized");
                loadAd(true);
            }
        };
        builder.personalizedAdsOption = true;
        builder.nonPersonalizedAdsOption = true;
        form = new ConsentForm(builder, (byte) 0);

        // Show the form at once when already loaded, otherwise start loading its page
        ConsentForm consentForm = form;
        if (consentForm.loadState != ConsentForm.LoadState.LOADING) {
            if (consentForm.loadState == ConsentForm.LoadState.LOADED) {
                consentForm.listener.a();
                return;
            }
            consentForm.loadState = ConsentForm.LoadState.LOADING;
            consentForm.webView.loadUrl("file:///android_asset/consentform.html");
        }
    }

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
