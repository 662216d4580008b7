package com.dalvarel.socl;

import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.f.e;

/**
 * Options subclass whose named methods return GlideRequestOptions, so chained calls need no casts.
 */
public final class GlideRequestOptions extends e implements Cloneable {
    @Override
    @NonNull
    @CheckResult
    public final e a(@Nullable Drawable imageDrawable) {
        // The overrides delegate to the named methods so both entry points behave the same.
        return withPlaceholder(imageDrawable);
    }

    @Override
    @NonNull
    @CheckResult
    public final e a(@NonNull e other) {
        return applyOptions(other);
    }

    @Override
    @NonNull
    @CheckResult
    public final e b(@Nullable Drawable imageDrawable) {
        return withError(imageDrawable);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withPlaceholder(@Nullable Drawable imageDrawable) {
        return (GlideRequestOptions) super.a(imageDrawable);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions withError(@Nullable Drawable imageDrawable) {
        return (GlideRequestOptions) super.b(imageDrawable);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions applyOptions(@NonNull e other) {
        return (GlideRequestOptions) super.a(other);
    }

    @Override
    @CheckResult
    public final Object clone() {
        // The cast relies on the superclass copy being of this class.
        return (GlideRequestOptions) super.a();
    }

}
