/*
 * Options subclass whose placeholder, error, apply and clone call the RequestOptions versions and
 * cast the result, so chained calls keep the GlideRequestOptions type. GlideRequest and
 * GlideRequests turn plain options into this class by calling apply on a new instance, which
 * copies their settings.
 */
package com.dalvarel.socl;

import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;

public final class GlideRequestOptions extends RequestOptions implements Cloneable {
    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions placeholder(@Nullable Drawable imageDrawable) {
        return (GlideRequestOptions) super.placeholder(imageDrawable);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions error(@Nullable Drawable imageDrawable) {
        return (GlideRequestOptions) super.error(imageDrawable);
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequestOptions apply(@NonNull RequestOptions other) {
        return (GlideRequestOptions) super.apply(other);
    }

    @Override
    @CheckResult
    public final GlideRequestOptions clone() {
        return (GlideRequestOptions) super.clone();
    }

}
