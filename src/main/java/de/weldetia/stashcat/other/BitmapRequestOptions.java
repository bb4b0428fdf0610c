package de.weldetia.stashcat.other;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Narrows every chained option setter to this type, so a caller stays in BitmapRequestOptions
 * across a chain. Each override only casts the result of the RequestOptions method; that cast
 * holds because the parent setters return the same instance they were called on.
 */
final public class BitmapRequestOptions extends RequestOptions implements Cloneable {
    @Override
    public final BitmapRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (BitmapRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public final BitmapRequestOptions a(boolean flag) {
        return (BitmapRequestOptions) super.a(flag);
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
    public final BitmapRequestOptions a(Drawable drawable) {
        return (BitmapRequestOptions) super.a(drawable);
    }

    @Override
    public final BitmapRequestOptions a(int resourceId) {
        return (BitmapRequestOptions) super.a(resourceId);
    }

    @Override
    public final BitmapRequestOptions b(Drawable drawable) {
        return (BitmapRequestOptions) super.b(drawable);
    }

    @Override
    public final BitmapRequestOptions b(int resourceId) {
        return (BitmapRequestOptions) super.b(resourceId);
    }

    @Override
    public final BitmapRequestOptions c(int resourceId) {
        return (BitmapRequestOptions) super.c(resourceId);
    }

    @Override
    public final BitmapRequestOptions c(Drawable drawable) {
        return (BitmapRequestOptions) super.c(drawable);
    }

    @Override
    public final BitmapRequestOptions b(boolean flag) {
        return (BitmapRequestOptions) super.b(flag);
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
    public final BitmapRequestOptions b(g_2 value) {
        return (BitmapRequestOptions) super.b(value);
    }

    @Override
    public final BitmapRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (BitmapRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public final BitmapRequestOptions c() {
        return (BitmapRequestOptions) super.c();
    }

    @Override
    public final BitmapRequestOptions d() {
        return (BitmapRequestOptions) super.d();
    }

    @Override
    public final BitmapRequestOptions e() {
        return (BitmapRequestOptions) super.e();
    }

    @Override
    public final BitmapRequestOptions f() {
        return (BitmapRequestOptions) super.f();
    }

    @Override
    public final BitmapRequestOptions a(Transformation<Bitmap> transformation) {
        return (BitmapRequestOptions) super.a(transformation);
    }

    @Override
    public final BitmapRequestOptions g() {
        return (BitmapRequestOptions) super.g();
    }

    @Override
    public final BitmapRequestOptions h() {
        return (BitmapRequestOptions) super.h();
    }

    @Override
    public final BitmapRequestOptions i() {
        return (BitmapRequestOptions) super.i();
    }

    /**
     * Cloning keeps the runtime class, so the copy can be cast back to BitmapRequestOptions.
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
     * Copies the given options into this instance and keeps this type. GlideRequestBuilder and
     * GlideRequestManager rely on this to wrap plain RequestOptions.
     */
    @Override
    public final BitmapRequestOptions apply(RequestOptions other) {
        return (BitmapRequestOptions) super.apply(other);
    }
}
