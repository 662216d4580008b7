// Stand-in for the consent SDK's ConsentInformation (ad services are not rebuilt here), with the
// members ads/ConsentManager calls. It asks no server and knows no location: the request counts as
// coming from outside the EEA, so the update answers at once and no consent form is needed.
package com.google.ads.consent;

import android.content.Context;
import android.os.AsyncTask;

public final class ConsentInformation {
    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new ConsentInfoUpdateTask(listener).execute();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }

    private static final class ConsentInfoUpdateTask extends AsyncTask<Void, Void, ConsentStatus> {
        private final ConsentInfoUpdateListener listener;

        ConsentInfoUpdateTask(ConsentInfoUpdateListener listener) {
            this.listener = listener;
        }

        @Override
        protected ConsentStatus doInBackground(Void... params) {
            return ConsentStatus.UNKNOWN;
        }

        @Override
        protected void onPostExecute(ConsentStatus consentStatus) {
            listener.onConsentInfoUpdated(consentStatus);
        }
    }
}
