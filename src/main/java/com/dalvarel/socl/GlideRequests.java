package com.dalvarel.socl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.e;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

/**
 * Request manager whose loads produce GlideRequest, giving callers the typed option methods.
 */
public final class GlideRequests extends k {
    @Override
    @NonNull
    @CheckResult
    public final j a(@Nullable String string) {
        return loadString(string);
    }

    public GlideRequests(@NonNull e_2 glide, @NonNull h connectivityMonitor,
        @NonNull m requestTracker, @NonNull Context context) {
        super(glide, connectivityMonitor, requestTracker, context);
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public final GlideRequest<Drawable> loadString(@Nullable String string) {
        return (GlideRequest<Drawable>) super.a(string);
    }

    @Override
    protected final void a(@NonNull e toSet) {
        // Options stored here are always GlideRequestOptions, and other types are copied into one.
        // This keeps GlideRequest's instanceof checks true.
        if (toSet instanceof GlideRequestOptions) {
            super.a((GlideRequestOptions) toSet);
        } else {
            super.a(new GlideRequestOptions().applyOptions(toSet));
        }
    }

    @NonNull
    @CheckResult
    @Override
    public final <ResourceType> GlideRequest<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Every typed request is built as a GlideRequest bound to this manager.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

}
