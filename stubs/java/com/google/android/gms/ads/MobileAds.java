// Stand-in for the Mobile Ads SDK's entry point that SplashActivity initializes. There is no ad
// network here, so initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
