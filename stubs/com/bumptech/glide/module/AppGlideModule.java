// Stand-in for Glide's AppGlideModule: the app's hook to register its loaders with the Registry.
package com.bumptech.glide.module;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public abstract class AppGlideModule {

    /**
     * Abstract here, where Glide gives it an empty default body.
     */
    public abstract void registerComponents(Context context, Glide glide, Registry registry);
}
