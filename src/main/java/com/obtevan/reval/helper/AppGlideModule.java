package com.obtevan.reval.helper;

import com.bumptech.glide.annotation.GlideModule;

/**
 * Glide's annotation processor generates the fluent API class under the name GlideApp.
 */
@GlideModule(glideName = "GlideApp")
public class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
