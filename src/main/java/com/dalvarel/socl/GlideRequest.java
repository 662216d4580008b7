package com.dalvarel.socl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f.d;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

/**
 * Request subclass adding withPlaceholder, withError and withRequestListener, which keep returning
 * GlideRequest for chaining.
 */
public final class GlideRequest<TranscodeType> extends j<TranscodeType> implements Cloneable {
    @Override
    @NonNull
    @CheckResult
    public final j a(@Nullable d requestListener) {
        return withRequestListener(requestListener);
    }

    GlideRequest(@NonNull e_2 glide, @NonNull k requestManager,
                              @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
        public final GlideRequest<TranscodeType> withPlaceholder(@Nullable Drawable imageDrawable) {
        // Options that are not yet GlideRequestOptions are copied into a new instance first, so
        // earlier settings are kept before the placeholder is applied.
        if(a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).withPlaceholder(imageDrawable);
        else
            b = new GlideRequestOptions().applyOptions(b)
                    .withPlaceholder(imageDrawable);
        // Returns this request itself; only the options field b is replaced.
        return this;
    }
    
    @NonNull
    @CheckResult
        public final GlideRequest<TranscodeType> withError(@Nullable Drawable imageDrawable) {
        // Uses the same conversion as withPlaceholder, but applies the error drawable.
        if(a() instanceof GlideRequestOptions)
            b = ((GlideRequestOptions) a()).withError(imageDrawable);
        else
            b = new GlideRequestOptions().applyOptions(b)
                .withError(imageDrawable);
        return this;
    }

    @NonNull
    @CheckResult
        public final GlideRequest<TranscodeType> withRequestListener(@Nullable d<TranscodeType> requestListener) {
        // The cast relies on the superclass returning this same request.
        return (GlideRequest<TranscodeType>) super.a(requestListener);
    }

    @Override
    @CheckResult
    public final Object clone() {
        return (GlideRequest) super.b();
    }

}
