// Stand-in for Glide's DrawableTransitionOptions: the cross-fade for Drawable loads.
package com.bumptech.glide.load.resource.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

public final class DrawableTransitionOptions extends TransitionOptions<DrawableTransitionOptions, Drawable> {

    private static final int DEFAULT_DURATION_MS = 300;

    public static DrawableTransitionOptions withCrossFade() {
        return new DrawableTransitionOptions().crossFade(DEFAULT_DURATION_MS);
    }
}
