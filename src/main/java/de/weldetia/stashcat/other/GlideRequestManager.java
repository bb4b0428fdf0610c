/*
 * Glide request manager whose builders are GlideRequestBuilder instances and whose stored options
 * are BitmapRequestOptions. The as method is where builders are created. asBitmap, asDrawable and
 * the load overloads cast the superclass result back to GlideRequestBuilder, and that cast holds
 * only while the superclass builds through as.
 */
package de.weldetia.stashcat.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequestManager extends RequestManager {

    public GlideRequestManager(Glide glide,
                               Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode,
                               Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequestBuilder<ResourceType> as(
            Class<ResourceType> resourceType) {
        // Passes on glide and context from the base class, so the new builder shares this
        // manager's Glide instance and context.
        return new GlideRequestBuilder<>(glide, this, resourceType, context);
    }

    @Override
    public GlideRequestBuilder<Bitmap> asBitmap() {
        return (GlideRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequestBuilder<Drawable> asDrawable() {
        return (GlideRequestBuilder<Drawable>) super.asDrawable();
    }

    public GlideRequestBuilder<Drawable> load(Drawable model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    public GlideRequestBuilder<Drawable> load(String model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    public GlideRequestBuilder<Drawable> load(File model) {
        return (GlideRequestBuilder<Drawable>) super.load(model);
    }

    /**
     * Hier wird gesetzt, welche Optionen die Bilder bekommen sollen. Hier werden den Anfragen
     * BitmapRequestOptions übergeben. Das BitmapRequestOptions wird
     * unter der Klasse GlideRequestBuilder verwendet um die Optionen zurückzugeben.
     *
     * @param requestOptions Die zu übernehmenden Optionen
     */
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        // Already the right type, so it is stored as given without a copy.
        if (requestOptions instanceof BitmapRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            // Any other options are copied via apply into a new BitmapRequestOptions before
            // storing, so the manager never keeps a plain RequestOptions.
            super.setRequestOptions(new BitmapRequestOptions().apply(requestOptions));
        }
    }
}
