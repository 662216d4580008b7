// Stand-in for the AdMob mediation adapter: only its class is used, as a key for network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
