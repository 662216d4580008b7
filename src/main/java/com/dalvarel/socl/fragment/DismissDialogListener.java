package com.dalvarel.socl.fragment;

import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    final SoCInfoFragment fragment;

    public DismissDialogListener(final SoCInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        // imagePopup must already be set, because there is no null check here.
        fragment.imagePopup.dismiss();
    }
}
