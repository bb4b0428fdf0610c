// Stand-in for Glide's RequestBuilder.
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
    protected RequestOptions requestOptions;
    private Object model;
    private List<RequestListener<TranscodeType>> listeners = new ArrayList<>();
    private TransitionOptions<?, ? super TranscodeType> transitionOptions;
    private float thumbnailMultiplier = -1;

    protected RequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        this.glide = glide;
        this.transcodeClass = transcodeClass;
        this.context = context;
        this.requestOptions = requestManager.getDefaultRequestOptions().clone();
    }

    /** The options this builder will load with (they can be changed in place). */
    public RequestOptions getMutableOptions() {
        return requestOptions;
    }

    public RequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        this.requestOptions = this.requestOptions.apply(requestOptions);
        return this;
    }

    public RequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        this.transitionOptions = transitionOptions;
        return this;
    }

    /** The given listener replaces all others. */
    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        listeners.clear();
        return addListener(requestListener);
    }

    public RequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        if (requestListener != null) {
            listeners.add(requestListener);
        }
        return this;
    }

    /** A copy scaled by the multiplier is shown before the full image. */
    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Glide throws IllegalArgumentException when the multiplier is outside 0 to 1, but this
        // stub stores any value.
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
        // Unlike Glide, this stub checks neither the thread nor the view's scale type, so it takes
        // no default transformation from the scale type, and it returns nothing instead of the
        // view target.
        SingleRequest<TranscodeType> request = new SingleRequest<>(glide, context, model, requestOptions.clone(),
                new ArrayList<>(listeners), transitionOptions, thumbnailMultiplier, transcodeClass, view);
        glide.track(view, request);
        request.begin();
    }

    @Override
    @SuppressWarnings("unchecked")
    public RequestBuilder<TranscodeType> clone() {
        try {
            RequestBuilder<TranscodeType> copy = (RequestBuilder<TranscodeType>) super.clone();
            copy.requestOptions = requestOptions.clone();
            copy.listeners = new ArrayList<>(listeners);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
