// Stand-in for SubsamplingScaleImageView: an ImageView that decodes the ImageSource subsampled to at most the screen size and shows it fitted.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends ImageView {

    private static final String TAG = "SubsamplingScaleImage";

    public SubsamplingScaleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Decodes synchronously on the calling thread into one bitmap, shown fitted with no zoom or
     * pan, unlike the library, which decodes tiles in the background and lets the user zoom.
     */
    public void setImage(ImageSource imageSource) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(imageSource.getUri())) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = getContext().getContentResolver().openInputStream(imageSource.getUri())) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            setImageBitmap(bitmap);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Cannot load " + imageSource.getUri(), e);
            setImageDrawable(null);
        }
    }
}
