// Stand-in for Glide's RequestManager (obfuscated: d()/e() = asBitmap/asDrawable, b(String) = load, a(View) = clear, a(RequestOptions) = setRequestOptions); q is the same class under its short name.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class RequestManager {

    protected final Glide d;
    protected final Context e;
    private RequestOptions requestOptions;

    public RequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        this.d = glide;
        this.e = context;
        a(new RequestOptions());
    }

    public <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new RequestBuilder<>(d, this, resourceClass, e);
    }

    /** asBitmap */
    public RequestBuilder<Bitmap> d() {
        return as(Bitmap.class);
    }

    /** asDrawable */
    public RequestBuilder<Drawable> e() {
        return as(Drawable.class);
    }

    public RequestBuilder<Drawable> load(Object model) {
        return e().load(model);
    }

    public RequestBuilder<Drawable> load(Drawable drawable) {
        return e().load(drawable);
    }

    public RequestBuilder<Drawable> load(String string) {
        return e().load(string);
    }

    public RequestBuilder<Drawable> load(File file) {
        return e().load(file);
    }

    /** load(String) */
    public RequestBuilder<Drawable> b(String string) {
        return load(string);
    }

    public void clear(View view) {
        a(view);
    }

    /** clear: cancels the view's load and empties it. */
    public void a(View view) {
        d.clear(view);
    }

    /** setRequestOptions: the defaults every new builder starts from. */
    protected void a(RequestOptions requestOptions) {
        this.requestOptions = requestOptions.clone();
    }

    RequestOptions getDefaultRequestOptions() {
        return requestOptions;
    }
}
