// Stand-in for the consent SDK's ConsentForm, with the builder options ads/ConsentManager sets.
// Its page is never served here, so the form never finishes loading and its listener is not
// called.
package com.google.ads.consent;

import android.app.Dialog;
import android.content.Context;

import java.net.URL;

public final class ConsentForm {
    private final Context context;

    private ConsentForm(Builder builder) {
        context = builder.context;
    }

    public void load() {
    }

    /**
     * A blank Dialog, though load did nothing; the SDK shows its loaded form instead.
     */
    public void show() {
        new Dialog(context).show();
    }

    public static final class Builder {
        final Context context;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
