/*
 * Glide application module with no overrides, so Glide's defaults apply.
 */
package com.dalvarel.socl;

import com.bumptech.glide.module.AppGlideModule;

public final class GlideAppModule extends AppGlideModule {
    public GlideAppModule() {
        // Default empty constructor.
    }
}
