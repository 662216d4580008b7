// Stand-in for the consent SDK's show listener of its form, named as ads/ConsentManager calls it.
package com.google.ads.consent;

import android.content.DialogInterface;

public final class ConsentForm$3 implements DialogInterface.OnShowListener {
    public ConsentForm$3(ConsentForm form) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }
}
