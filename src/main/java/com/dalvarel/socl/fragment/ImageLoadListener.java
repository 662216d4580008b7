/*
 * Glide request listener for a SoC image, tied to its SoCInfoFragment and to a progress bar. On
 * failure it closes the fragment's image popup if it is showing and shows an error toast; on
 * success it hides the progress bar.
 */
package com.dalvarel.socl.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvarel.socl.R;

public final class ImageLoadListener implements RequestListener<Drawable> {
    final SoCInfoFragment fragment;
    final ProgressBar progressBar;

    public ImageLoadListener(final SoCInfoFragment fragment, final ProgressBar progressBar) {
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public boolean onLoadFailed(final GlideException e, final Object model, final Target<Drawable> target,
                                final boolean isFirstResource) {
        if (fragment.imagePopup != null && fragment.imagePopup.isShowing()) {
            fragment.imagePopup.dismiss();
        }
        fragment.showToast(fragment.getString(R.string.errLoadImage));
        // Returning false lets Glide continue its normal handling of the target.
        return false;
    }

    @Override
    public boolean onResourceReady(final Drawable resource, final Object model, final Target<Drawable> target,
                                   final DataSource dataSource, final boolean isFirstResource) {
        // Only a successful load hides the bar; it stays visible after a failure.
        progressBar.setVisibility(View.GONE);
        return false;
    }
}
