// Stand-in for Glide's ImageViewTarget: shows placeholder, result (optionally cross-faded) and error drawable in an ImageView.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

final class ImageViewTarget<R> implements Target<R> {

    private final ImageView view;
    private final int transform;

    ImageViewTarget(ImageView view, int transform) {
        this.view = view;
        this.transform = transform;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }

    @Override
    public void onResourceReady(R resource, int crossFadeMillis) {
        // Glide crops or scales the bitmap itself for these options, but this stub leaves the
        // bitmap as loaded and sets the view's scale type, which overrides any scale type set in
        // the layout.
        if (transform == RequestOptions.CENTER_CROP) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (transform == RequestOptions.CENTER_INSIDE) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else if (transform == RequestOptions.FIT_CENTER) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Drawable drawable = resource instanceof Bitmap
                ? new BitmapDrawable(view.getResources(), (Bitmap) resource) : (Drawable) resource;
        Drawable previous = view.getDrawable();
        if (crossFadeMillis > 0 && previous != null) {
            TransitionDrawable transition = new TransitionDrawable(new Drawable[]{previous, drawable});
            transition.setCrossFadeEnabled(true);
            view.setImageDrawable(transition);
            transition.startTransition(crossFadeMillis);
        } else {
            view.setImageDrawable(drawable);
        }
    }
}
