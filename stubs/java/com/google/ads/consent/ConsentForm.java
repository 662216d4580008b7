// Stand-in for the consent SDK's ConsentForm, with the fields ads/ConsentManager uses. Its page
// is never served here.
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import java.net.URL;

public final class ConsentForm {
    public enum LoadState {
        NOT_READY,
        LOADING,
        LOADED
    }

    public final Context context;
    public final ConsentFormListener listener;
    public final Dialog dialog;
    public final WebView webView;
    public LoadState loadState = LoadState.NOT_READY;

    public ConsentForm(Builder builder, byte unused) {
        context = builder.context;
        listener = builder.listener;
        dialog = new Dialog(context);
        webView = new WebView(context);
        dialog.setContentView(webView);
    }

    public static final class Builder {
        final Context context;
        final URL privacyPolicyUrl;
        public ConsentFormListener listener;
        public boolean personalizedAdsOption;
        public boolean nonPersonalizedAdsOption;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
            this.privacyPolicyUrl = privacyPolicyUrl;
        }
    }
}
