// Stand-in for the Mobile Ads SDK initializer that SplashActivity calls by its obfuscated name.
// There is no ad network here, so initializing does nothing.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class zzmb {
    private static final zzmb instance = new zzmb();

    public static zzmb zziv() {
        return instance;
    }

    public void zza(Context context, String applicationId, Object settings) {
    }
}
