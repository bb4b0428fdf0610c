// Stand-in for Glide's DownsampleStrategy: how far a decoded image is scaled down to fit a requested size.
package com.bumptech.glide.load.resource.bitmap;

/**
 * Defines no built-in strategies, unlike Glide's FIT_CENTER or CENTER_INSIDE.
 */
public abstract class DownsampleStrategy {

    /** The factor (at most 1) that the source size is multiplied by to fit the requested size. */
    public abstract float getScaleFactor(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);
}
