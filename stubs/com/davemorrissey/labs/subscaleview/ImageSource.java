// Stand-in for SubsamplingScaleImageView's ImageSource: the URI of the image to show (a plain path becomes a file URI).
package com.davemorrissey.labs.subscaleview;

import android.net.Uri;

import java.io.File;

public final class ImageSource {

    private final Uri uri;

    private ImageSource(Uri uri) {
        this.uri = uri;
    }

    public static ImageSource uri(String uri) {
        if (!uri.contains("://")) {
            return new ImageSource(Uri.fromFile(new File(uri)));
        }
        return new ImageSource(Uri.parse(uri));
    }

    Uri getUri() {
        return uri;
    }
}
