/*
 * Glide module, found through its @GlideModule annotation, that makes Glide fetch GlideUrl images
 * with the OkHttp client from ApiConfig.getPushClient. Image requests therefore share that
 * client's setup.
 */
package de.weldetia.stashcat.other;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import de.weldetia.stashcat_api.ApiConfig;

import java.io.InputStream;

import okhttp3.OkHttpClient;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule
{

    @Override
    public void registerComponents( Context context, Glide glide, Registry registry )
    {
        OkHttpClient client = ApiConfig.getPushClient();
        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);
        // load GlideUrls through the app's OkHttp client
        glide.getRegistry().replace( GlideUrl.class, InputStream.class, factory );
    }
}
