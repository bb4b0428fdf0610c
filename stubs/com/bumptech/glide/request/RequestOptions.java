// Stand-in for Glide's RequestOptions.
package com.bumptech.glide.request;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no lock(). Glide's setters throw once the options are locked, but these always change this
 * instance.
 */
public class RequestOptions implements Cloneable {

    public static final int TRANSFORM_NONE = 0;
    public static final int CENTER_CROP = 1;
    public static final int CENTER_INSIDE = 2;
    public static final int FIT_CENTER = 3;
    public static final int CIRCLE_CROP = 4;

    // null / 0 / -1 mean "not set", so apply() copies only what the other options set
    private Float sizeMultiplier;
    private Boolean onlyRetrieveFromCache;
    private DiskCacheStrategy diskCacheStrategy;
    private Priority priority;
    private Drawable placeholderDrawable;
    private int placeholderId;
    private Drawable errorDrawable;
    private int errorId;
    private Drawable fallbackDrawable;
    private int fallbackId;
    private Boolean skipMemoryCache;
    private int overrideWidth = -1;
    private int overrideHeight = -1;
    private Class<?> resourceClass;
    private Key signature;
    private DownsampleStrategy downsampleStrategy;
    private Integer transform;
    private Transformation<Bitmap> transformation;
    private Boolean dontAnimate;
    private Boolean disallowHardwareConfig;
    private HashMap<Option<?>, Object> options = new HashMap<>();

    public RequestOptions sizeMultiplier(float sizeMultiplier) {
        // Takes any value, unlike Glide, which throws IllegalArgumentException outside 0 to 1.
        this.sizeMultiplier = sizeMultiplier;
        return this;
    }

    public RequestOptions onlyRetrieveFromCache(boolean flag) {
        this.onlyRetrieveFromCache = flag;
        return this;
    }

    public RequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        this.diskCacheStrategy = diskCacheStrategy;
        return this;
    }

    public RequestOptions priority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public RequestOptions placeholder(Drawable drawable) {
        placeholderDrawable = drawable;
        placeholderId = 0;
        return this;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        placeholderDrawable = null;
        return this;
    }

    public RequestOptions error(Drawable drawable) {
        errorDrawable = drawable;
        errorId = 0;
        return this;
    }

    public RequestOptions error(int resourceId) {
        errorId = resourceId;
        errorDrawable = null;
        return this;
    }

    /** shown for a null model */
    public RequestOptions fallback(int resourceId) {
        fallbackId = resourceId;
        fallbackDrawable = null;
        return this;
    }

    /** shown for a null model */
    public RequestOptions fallback(Drawable drawable) {
        fallbackDrawable = drawable;
        fallbackId = 0;
        return this;
    }

    public RequestOptions skipMemoryCache(boolean flag) {
        skipMemoryCache = flag;
        return this;
    }

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public RequestOptions decode(Class<?> resourceClass) {
        this.resourceClass = resourceClass;
        return this;
    }

    public RequestOptions signature(Key value) {
        signature = value;
        return this;
    }

    public RequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        this.downsampleStrategy = downsampleStrategy;
        return this;
    }

    public RequestOptions centerCrop() {
        transform = CENTER_CROP;
        transformation = null;
        return this;
    }

    public RequestOptions centerInside() {
        transform = CENTER_INSIDE;
        transformation = null;
        return this;
    }

    public RequestOptions fitCenter() {
        transform = FIT_CENTER;
        transformation = null;
        return this;
    }

    public RequestOptions circleCrop() {
        transform = CIRCLE_CROP;
        transformation = null;
        return this;
    }

    public RequestOptions transform(Transformation<Bitmap> transformation) {
        this.transformation = transformation;
        transform = TRANSFORM_NONE;
        return this;
    }

    public RequestOptions dontAnimate() {
        dontAnimate = true;
        return this;
    }

    public RequestOptions dontTransform() {
        transform = TRANSFORM_NONE;
        transformation = null;
        return this;
    }

    public RequestOptions disallowHardwareConfig() {
        disallowHardwareConfig = true;
        return this;
    }

    /**
     * Accepts a null option or value, unlike Glide, which throws on either.
     */
    public <T> RequestOptions set(Option<T> option, T value) {
        options.put(option, value);
        return this;
    }

    /** Copies into this instance everything the other options set. */
    public RequestOptions apply(RequestOptions other) {
        if (other.sizeMultiplier != null) sizeMultiplier = other.sizeMultiplier;
        if (other.onlyRetrieveFromCache != null) onlyRetrieveFromCache = other.onlyRetrieveFromCache;
        if (other.diskCacheStrategy != null) diskCacheStrategy = other.diskCacheStrategy;
        if (other.priority != null) priority = other.priority;
        // A null Drawable or a 0 id counts as unset here, so placeholder(null) never clears the
        // target's placeholder. Glide copies whatever was called.
        if (other.placeholderDrawable != null || other.placeholderId != 0) {
            placeholderDrawable = other.placeholderDrawable;
            placeholderId = other.placeholderId;
        }
        if (other.errorDrawable != null || other.errorId != 0) {
            errorDrawable = other.errorDrawable;
            errorId = other.errorId;
        }
        if (other.fallbackDrawable != null || other.fallbackId != 0) {
            fallbackDrawable = other.fallbackDrawable;
            fallbackId = other.fallbackId;
        }
        if (other.skipMemoryCache != null) skipMemoryCache = other.skipMemoryCache;
        if (other.overrideWidth != -1 || other.overrideHeight != -1) {
            overrideWidth = other.overrideWidth;
            overrideHeight = other.overrideHeight;
        }
        if (other.resourceClass != null) resourceClass = other.resourceClass;
        if (other.signature != null) signature = other.signature;
        if (other.downsampleStrategy != null) downsampleStrategy = other.downsampleStrategy;
        if (other.transform != null) {
            transform = other.transform;
            transformation = other.transformation;
        }
        if (other.dontAnimate != null) dontAnimate = other.dontAnimate;
        if (other.disallowHardwareConfig != null) disallowHardwareConfig = other.disallowHardwareConfig;
        options.putAll(other.options);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RequestOptions clone() {
        try {
            RequestOptions copy = (RequestOptions) super.clone();
            copy.options = (HashMap<Option<?>, Object>) options.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    // Read by the request that runs these options.

    public float getSizeMultiplier() {
        return sizeMultiplier == null ? 1f : sizeMultiplier;
    }

    public boolean getOnlyRetrieveFromCache() {
        return onlyRetrieveFromCache != null && onlyRetrieveFromCache;
    }

    public DiskCacheStrategy getDiskCacheStrategy() {
        return diskCacheStrategy == null ? DiskCacheStrategy.AUTOMATIC : diskCacheStrategy;
    }

    /** The placeholder set as a Drawable (null when it was set by resource id). */
    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public Drawable getErrorPlaceholder() {
        return errorDrawable;
    }

    public int getErrorId() {
        return errorId;
    }

    public Drawable getFallbackDrawable() {
        return fallbackDrawable;
    }

    public int getFallbackId() {
        return fallbackId;
    }

    public boolean isSkipMemoryCache() {
        return skipMemoryCache != null && skipMemoryCache;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public Key getSignature() {
        return signature;
    }

    public DownsampleStrategy getDownsampleStrategy() {
        return downsampleStrategy;
    }

    public int getTransform() {
        return transform == null ? TRANSFORM_NONE : transform;
    }

    public Transformation<Bitmap> getTransformation() {
        return transformation;
    }

    public boolean isDontAnimate() {
        return dontAnimate != null && dontAnimate;
    }

    public boolean isDisallowHardwareConfig() {
        return disallowHardwareConfig != null && disallowHardwareConfig;
    }
}
