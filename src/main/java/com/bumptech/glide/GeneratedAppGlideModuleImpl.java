/*
 * Hooks the app's GlideAppModule into Glide's generated-module entry points. applyOptions and
 * isManifestParsingEnabled are forwarded to the single GlideAppModule instance held in a field. No
 * module classes are excluded. The request-manager factory makes every RequestManager that Glide
 * builds a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.dalvarel.socl.GlideAppModule;
import com.dalvarel.socl.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * Registers the app's GlideAppModule and GlideRequests with Glide, as Glide's annotation processor
 * would generate it, so that Glide.with() hands back GlideRequests.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    /**
     * Created once with this object, so both forwarded calls reach the same module instance.
     */
    private final GlideAppModule appGlideModule = new GlideAppModule();

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    @NonNull
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set, so Glide excludes none of the modules it discovers.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Returns a new factory on each call; its build method is the only place in this file
        // where a RequestManager is created.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
