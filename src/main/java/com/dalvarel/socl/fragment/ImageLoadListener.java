package com.dalvarel.socl.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvarel.socl.R;

public final class ImageLoadListener implements com.bumptech.glide.f.d<Drawable> {
    final SoCInfoFragment fragment;
    final ProgressBar progressBar;

    public ImageLoadListener(final SoCInfoFragment fragment, final ProgressBar progressBar) {
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public boolean a() {
        if (fragment.loadingDialog != null && fragment.loadingDialog.isShowing()) {
            fragment.loadingDialog.dismiss();
        }
        fragment.showToast(fragment.getString(R.string.errLoadImage));
        return false;
    }

    @Override
    public boolean b() {
        progressBar.setVisibility(View.GONE);
        return false;
    }
}
