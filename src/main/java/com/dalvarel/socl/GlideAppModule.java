package com.dalvarel.socl;

import com.bumptech.glide.d.a_2;

/**
 * Module with no custom configuration; all behaviour comes from the superclass.
 */
public final class GlideAppModule extends a_2 {
    public GlideAppModule() {
        // Default empty constructor.
    }
}
