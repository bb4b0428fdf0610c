// Stand-in for Glide's RequestBuilder (obfuscated: a() = options, h = options field, a(TransitionOptions) = transition, a/b(RequestListener) = listener/addListener, a(float) = thumbnail, a(ImageView) = into).
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestBuilder<TranscodeType> implements Cloneable {

    private final Glide glide;
    private final Class<TranscodeType> transcodeClass;
    private final Context context;
    protected RequestOptions h;
    private Object model;
    private List<RequestListener<TranscodeType>> listeners = new ArrayList<>();
    private TransitionOptions<?, ? super TranscodeType> transitionOptions;
    private float thumbnailMultiplier = -1;

    protected RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        this.glide = glide;
        this.transcodeClass = transcodeClass;
        this.context = context;
        this.h = requestManager.getDefaultRequestOptions().clone();
    }

    /** The options this builder will load with (they can be changed in place). */
    public RequestOptions a() {
        return h;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        h = h.apply(requestOptions);
        return this;
    }

    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return a(transitionOptions);
    }

    /** transition */
    public RequestBuilder<TranscodeType> a(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        this.transitionOptions = transitionOptions;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        return a(requestListener);
    }

    /** listener: the given listener replaces all others. */
    public RequestBuilder<TranscodeType> a(RequestListener<TranscodeType> requestListener) {
        listeners.clear();
        return b(requestListener);
    }

    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return b(requestListener);
    }

    /** addListener */
    public RequestBuilder<TranscodeType> b(RequestListener<TranscodeType> requestListener) {
        if (requestListener != null) {
            listeners.add(requestListener);
        }
        return this;
    }

    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return a(sizeMultiplier);
    }

    /** thumbnail: a copy scaled by the multiplier is shown before the full image. */
    public RequestBuilder<TranscodeType> a(float sizeMultiplier) {
        thumbnailMultiplier = sizeMultiplier;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Object model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Drawable drawable) {
        return load((Object) drawable);
    }

    public RequestBuilder<TranscodeType> load(String string) {
        return load((Object) string);
    }

    public RequestBuilder<TranscodeType> load(File file) {
        return load((Object) file);
    }

    public void into(ImageView view) {
        SingleRequest<TranscodeType> request = new SingleRequest<>(glide, context, model, h.clone(),
                new ArrayList<>(listeners), transitionOptions, thumbnailMultiplier, transcodeClass, view);
        glide.track(view, request);
        request.begin();
    }

    /** into */
    public void a(ImageView view) {
        into(view);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RequestBuilder<TranscodeType> clone() {
        try {
            RequestBuilder<TranscodeType> copy = (RequestBuilder<TranscodeType>) super.clone();
            copy.h = h.clone();
            copy.listeners = new ArrayList<>(listeners);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
