// Stand-in for Glide's Target: what a load puts its placeholder, result or error drawable into.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public interface Target<R> {

    void onLoadStarted(Drawable placeholder);

    void onLoadFailed(Drawable errorDrawable);

    /**
     * Gets a cross-fade time, where Glide's passes a Transition.
     */
    void onResourceReady(R resource, int crossFadeMillis);
}
