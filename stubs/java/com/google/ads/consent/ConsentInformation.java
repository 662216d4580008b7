// Stand-in for the consent SDK's ConsentInformation (ad services are not rebuilt here), with the
// obfuscated member names ads/ConsentManager calls. It asks no server and knows no location: the
// device counts as a test device outside the EEA, so the update task answers at once and no
// consent form is needed.
package com.google.ads.consent;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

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

    /** The device id to register as a test device. */
    public String a() {
        return "";
    }

    /** Whether this is a test device. */
    public boolean b() {
        return true;
    }

    /** Whether the user is tagged as under the age of consent. */
    public boolean c() {
        return false;
    }

    /** Whether the request comes from the EEA or an unknown place. */
    public boolean f() {
        return false;
    }

    public static final class ConsentInfoUpdateTask extends AsyncTask<Void, Void, ConsentStatus> {
        private final ConsentInfoUpdateListener listener;

        public ConsentInfoUpdateTask(String url, ConsentInformation consentInformation,
                                     List<String> publisherIds, ConsentInfoUpdateListener listener) {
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
