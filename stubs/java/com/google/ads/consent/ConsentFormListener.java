// Stand-in for the consent SDK's ConsentFormListener, with the obfuscated names the app overrides:
// a() when the form has loaded, a(status) when it is closed.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void a() {
    }

    public void a(ConsentStatus consentStatus) {
    }
}
