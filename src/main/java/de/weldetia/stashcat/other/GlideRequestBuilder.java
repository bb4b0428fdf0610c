/*
 * Glide request builder that returns its own type from each chained call, so code starting from
 * GlideRequestManager can keep calling diskCacheStrategy and placeholder on the result. Most
 * methods forward to RequestBuilder and cast. diskCacheStrategy and placeholder instead edit the
 * builder's options directly and make sure the requestOptions field holds a BitmapRequestOptions
 * afterwards. Instances are created by GlideRequestManager.as, so the package-private constructor
 * is enough.
 */
package de.weldetia.stashcat.other;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    GlideRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Hier wird das Verändern der chaching-Methode von Glide übernommen.
     * Das zurückgeben funktioniert, indem man ein BitmapRequestOptions erstellt und
     * die Request-Optionen entsprechend übernimmt. Wenn die Request-Optionen schon ein
     * BitmapRequestOptions sind, braucht keine neue Instanz erstellt werden
     *
     * @param strategy Die zu übernehmende Methode
     * @return Die übliche Objektreferenz des Bilderladers.
     */
    public GlideRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // Reuse branch: the mutable options are already a BitmapRequestOptions, so the strategy is
        // set on them and the typed result is stored back into requestOptions.
        if (getMutableOptions() instanceof BitmapRequestOptions) {
            requestOptions = ((BitmapRequestOptions) getMutableOptions()).diskCacheStrategy(strategy);
        } else {
            // Wrap branch: a fresh BitmapRequestOptions copies the current settings through apply
            // and then gets the strategy, and the builder's requestOptions field is replaced by
            // this instance.
            requestOptions = new BitmapRequestOptions().apply(requestOptions).diskCacheStrategy(strategy);
        }
        return this;
    }

    /**
     * Follows the same reuse-or-wrap rule as diskCacheStrategy to set the placeholder drawable.
     */
    public GlideRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        if (getMutableOptions() instanceof BitmapRequestOptions) {
            requestOptions = ((BitmapRequestOptions) getMutableOptions()).placeholder(drawable);
        } else {
            requestOptions = new BitmapRequestOptions().apply(requestOptions).placeholder(drawable);
        }
        return this;
    }

    @Override
    public GlideRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        // Options passed here go only through the superclass, and this method does no
        // BitmapRequestOptions wrapping.
        return (GlideRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    public GlideRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (GlideRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    public GlideRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(Drawable drawable) {
        return (GlideRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(String string) {
        return (GlideRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> load(File file) {
        return (GlideRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // The cast requires the superclass copy to keep this builder's runtime class.
        return (GlideRequestBuilder<TranscodeType>) super.clone();
    }
}
