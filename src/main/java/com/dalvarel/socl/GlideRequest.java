/*
 * Request builder that keeps the GlideRequest type through placeholder, error, listener and clone,
 * so chained calls stay on this class. placeholder and error first make sure the stored options
 * are a GlideRequestOptions, then set their drawable on them. listener and clone hand the work to
 * RequestBuilder and cast the result back.
 */
package com.dalvarel.socl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;

/**
 * Request subclass adding placeholder, error and listener, which keep returning
 * GlideRequest for chaining.
 */
public final class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                              @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> placeholder(@Nullable Drawable imageDrawable) {
        // If the options are not yet a GlideRequestOptions, apply copies every current setting
        // into a fresh instance before the drawable is set, so earlier choices survive the
        // conversion.
        if(getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).placeholder(imageDrawable);
        else
            requestOptions = new GlideRequestOptions().apply(requestOptions)
                    .placeholder(imageDrawable);
        // Returns this request itself; only the options field requestOptions is replaced.
        return this;
    }
    
    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> error(@Nullable Drawable imageDrawable) {
        // Uses the same conversion as placeholder, but applies the error drawable.
        if(getMutableOptions() instanceof GlideRequestOptions)
            requestOptions = ((GlideRequestOptions) getMutableOptions()).error(imageDrawable);
        else
            requestOptions = new GlideRequestOptions().apply(requestOptions)
                .error(imageDrawable);
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public final GlideRequest<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @Override
    @CheckResult
    public final GlideRequest<TranscodeType> clone() {
        // super.clone copies the object itself, so the copy has this runtime class and the cast
        // holds.
        return (GlideRequest<TranscodeType>) super.clone();
    }

}
