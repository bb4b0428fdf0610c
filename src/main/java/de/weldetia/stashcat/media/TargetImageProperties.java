/*
 * Collects what AvatarLoader needs to put an image into an ImageView: Glide request options, the
 * target view, a data source, optional pre-load check and completion callbacks, and a thumbnail
 * multiplier. TargetImagePropertiesBuilder fills these in through chained calls, and build hands
 * them to the read-only object. The builder edits one RequestOptions in place and the built object
 * holds that same instance, so builder calls made after build still change its options.
 */
package de.weldetia.stashcat.media;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.weldetia.stashcat.other.GlideUtils;
import de.weldetia.stashcat.other.GlideRequestManager;
import de.weldetia.stashcat.customs.image.AvatarLoader;

/**
 * Needed because the builder discards the values RequestOptions methods return and relies on them
 * changing the instance itself.
 */
@SuppressLint("CheckResult")
public class TargetImageProperties {
    private final GlideRequestManager dataSource;
    private final ImageView imageView;
    private final RequestOptions requestOptions;
    private final RequestManager requestManager;
    private final AvatarLoader.BeforeLoadCheck beforeLoadCheck;
    private final AvatarLoader.CompletionListener completionListener;
    private final float thumbnailMultiplier;

    public TargetImageProperties(TargetImagePropertiesBuilder builder) {
        this.imageView = builder.imageView;
        this.dataSource = builder.dataSource;
        this.requestOptions = builder.requestOptions;
        this.requestManager = builder.requestManager;
        this.completionListener = builder.completionListener;
        this.beforeLoadCheck = builder.beforeLoadCheck;
        this.thumbnailMultiplier = builder.thumbnailMultiplier;
    }

    public GlideRequestManager getDataSource() {
        return dataSource;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public float getThumbnailMultiplier() {
        return thumbnailMultiplier;
    }

    public RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public AvatarLoader.BeforeLoadCheck getBeforeLoadCheck() {
        return beforeLoadCheck;
    }

    public AvatarLoader.CompletionListener getCompletionListener() {
        return completionListener;
    }

    public static class TargetImagePropertiesBuilder {
        private final GlideRequestManager dataSource;
        private final ImageView imageView;
        private final RequestOptions requestOptions = new RequestOptions();
        /**
         * Stays -1 unless thumbnailMultiplier is called; the value is passed on unchanged.
         */
        private float thumbnailMultiplier = -1;
        private AvatarLoader.BeforeLoadCheck beforeLoadCheck;
        private AvatarLoader.CompletionListener completionListener;
        private RequestManager requestManager = null;

        public TargetImagePropertiesBuilder(ImageView imageView) {
            // Takes the data source from GlideUtils.withContext for the view's own context.
            this(imageView, GlideUtils.withContext(imageView.getContext()));
        }

        public TargetImagePropertiesBuilder(ImageView imageView, GlideRequestManager dataSource) {
            this.dataSource = dataSource;
            this.imageView = imageView;
            // AUTOMATIC is the starting disk cache strategy; each cache method below replaces it,
            // so the last one called wins.
            this.requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        }

        public TargetImagePropertiesBuilder cacheAll() {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            return this;
        }

        public TargetImagePropertiesBuilder cacheResourceOnly() {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            return this;
        }

        public TargetImagePropertiesBuilder cacheSourceOnly() {
            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
            return this;
        }

        public TargetImagePropertiesBuilder skipTransition() {
            requestOptions.dontAnimate();
            return this;
        }

        public TargetImagePropertiesBuilder placeholder(int placeholder) {
            // One resource id serves as placeholder, error and fallback image, so a failed or null
            // load shows the same picture.
            requestOptions.placeholder(placeholder).error(placeholder).fallback(placeholder);
            return this;
        }

        public TargetImagePropertiesBuilder tint(int color) {
            // Tinting only has an effect when a placeholder Drawable is set; without one the call
            // changes nothing.
            Drawable d = requestOptions.getPlaceholderDrawable();
            if (d != null) {
                // mutate gives this drawable its own state, so the color filter does not spread to
                // other users of the same drawable.
                d = d.mutate();
                d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                requestOptions.placeholder(d).error(d).fallback(d);
            }
            return this;
        }

        public TargetImagePropertiesBuilder error(int error) {
            requestOptions.placeholder(error);
            return this;
        }

        public TargetImagePropertiesBuilder centerInside() {
            requestOptions.centerInside();
            return this;
        }

        public TargetImagePropertiesBuilder centerCrop() {
            requestOptions.centerCrop();
            return this;
        }

        /**
         * Loads the image as a square as wide as the view is laid out; views without a fixed width
         * keep the image's own size.
         */
        public TargetImagePropertiesBuilder squared() {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // width is positive only for a fixed size; MATCH_PARENT and WRAP_CONTENT are negative
            // and skip the override, while a 120-pixel wide view loads the image at 120 by 120.
            if (params != null && params.width > 0) {
                requestOptions.override(params.width, params.width);
            }
            return this;
        }

        public TargetImagePropertiesBuilder thumbnailMultiplier(float thumbnailMultiplier) {
            this.thumbnailMultiplier = thumbnailMultiplier;
            return this;
        }

        public TargetImagePropertiesBuilder beforeLoadCheck(AvatarLoader.BeforeLoadCheck beforeLoadCheck) {
            this.beforeLoadCheck = beforeLoadCheck;
            return this;
        }

        public TargetImagePropertiesBuilder completionListener(AvatarLoader.CompletionListener completionListener) {
            this.completionListener = completionListener;
            return this;
        }

        public TargetImageProperties build() {
            return new TargetImageProperties(this);
        }
    }
}
