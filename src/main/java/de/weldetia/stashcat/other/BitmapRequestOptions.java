/*
 * Glide request options type that re-declares the builder-style methods of the base RequestOptions
 * to return BitmapRequestOptions, so a chain such as new
 * BitmapRequestOptions().centerCrop().placeholder(id) keeps the subclass type to its end. Each
 * override forwards to the superclass and casts the result, and the class adds no state of its
 * own. GlideRequestBuilder and GlideRequestManager check for this type and copy plain
 * RequestOptions into a new instance, so the options those classes store end up as this class.
 */
package de.weldetia.stashcat.other;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Each cast below holds only while the superclass call hands back an object whose runtime class is
 * BitmapRequestOptions; if a plain RequestOptions came back, the cast would throw
 * ClassCastException.
 */
final public class BitmapRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final BitmapRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (BitmapRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final BitmapRequestOptions onlyRetrieveFromCache(boolean flag) {
        return (BitmapRequestOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public final BitmapRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (BitmapRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public final BitmapRequestOptions priority(Priority priority) {
        return (BitmapRequestOptions) super.priority(priority);
    }

    @Override
    public final BitmapRequestOptions placeholder(Drawable drawable) {
        return (BitmapRequestOptions) super.placeholder(drawable);
    }

    @Override
    public final BitmapRequestOptions placeholder(int resourceId) {
        return (BitmapRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public final BitmapRequestOptions error(Drawable drawable) {
        return (BitmapRequestOptions) super.error(drawable);
    }

    @Override
    public final BitmapRequestOptions error(int resourceId) {
        return (BitmapRequestOptions) super.error(resourceId);
    }

    @Override
    public final BitmapRequestOptions fallback(int resourceId) {
        return (BitmapRequestOptions) super.fallback(resourceId);
    }

    @Override
    public final BitmapRequestOptions fallback(Drawable drawable) {
        return (BitmapRequestOptions) super.fallback(drawable);
    }

    @Override
    public final BitmapRequestOptions skipMemoryCache(boolean flag) {
        return (BitmapRequestOptions) super.skipMemoryCache(flag);
    }

    @Override
    public final BitmapRequestOptions override(int width, int height) {
        return (BitmapRequestOptions) super.override(width, height);
    }

    @Override
    public final BitmapRequestOptions decode(Class<?> resourceClass) {
        return (BitmapRequestOptions) super.decode(resourceClass);
    }

    @Override
    public final BitmapRequestOptions signature(Key value) {
        return (BitmapRequestOptions) super.signature(value);
    }

    @Override
    public final BitmapRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (BitmapRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public final BitmapRequestOptions centerCrop() {
        return (BitmapRequestOptions) super.centerCrop();
    }

    @Override
    public final BitmapRequestOptions centerInside() {
        return (BitmapRequestOptions) super.centerInside();
    }

    @Override
    public final BitmapRequestOptions fitCenter() {
        return (BitmapRequestOptions) super.fitCenter();
    }

    @Override
    public final BitmapRequestOptions circleCrop() {
        return (BitmapRequestOptions) super.circleCrop();
    }

    @Override
    public final BitmapRequestOptions transform(Transformation<Bitmap> transformation) {
        return (BitmapRequestOptions) super.transform(transformation);
    }

    @Override
    public final BitmapRequestOptions dontAnimate() {
        return (BitmapRequestOptions) super.dontAnimate();
    }

    @Override
    public final BitmapRequestOptions dontTransform() {
        return (BitmapRequestOptions) super.dontTransform();
    }

    @Override
    public final BitmapRequestOptions disallowHardwareConfig() {
        return (BitmapRequestOptions) super.disallowHardwareConfig();
    }

    /**
     * The cast needs the superclass copy to keep the runtime class, as Object.clone does for a
     * class that implements Cloneable.
     */
    @Override
    public final BitmapRequestOptions clone() {
        return (BitmapRequestOptions) super.clone();
    }

    @Override
    public final <T> BitmapRequestOptions set(Option<T> option, T value) {
        return (BitmapRequestOptions) super.set(option, value);
    }

    /**
     * Merges the settings of other into this chain; GlideRequestBuilder and GlideRequestManager
     * call it on a fresh instance to copy plain RequestOptions into this type.
     */
    @Override
    public final BitmapRequestOptions apply(RequestOptions other) {
        return (BitmapRequestOptions) super.apply(other);
    }
}
