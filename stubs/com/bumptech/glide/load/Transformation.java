// Stand-in for Glide's load.Transformation: turns a decoded resource into the one shown.
package com.bumptech.glide.load;

import android.content.Context;

public interface Transformation<T> {

    /**
     * Takes and returns T itself, where Glide wraps both in Resource.
     */
    T transform(Context context, T resource, int outWidth, int outHeight);
}
