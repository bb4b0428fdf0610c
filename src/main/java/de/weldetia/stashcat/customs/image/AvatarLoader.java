package de.weldetia.stashcat.customs.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import de.weldetia.stashcat.files.DecryptVideoCallback;
import de.weldetia.stashcat.files.ImageDownloadCallback;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.media.DownloadProperties;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.other.GlideRequestBuilder;
import de.weldetia.stashcat.other.GlideUtils;
import de.weldetia.stashcat.files.LocationUrls;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.user.Location;
import de.weldetia.stashcat_api.model.user.User;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * Loads avatars, logos and file previews into the image view of a TargetImageProperties. Without an
 * image the placeholder of its options stays. The load is dropped when the properties' check fails
 * right before the image is set (the view shows another item by then), and the completion listener
 * hears whether an image was loaded.
 */
public abstract class AvatarLoader {

    public static final String TAG = "AvatarLoader";

    /**
     * Asked right before an image is loaded into the view; false drops the load.
     */
    public interface BeforeLoadCheck {
        boolean isValid();
    }

    /**
     * Told once a load ended, with true when an image was loaded.
     */
    public interface CompletionListener {
        void onComplete(boolean success);
    }

    /**
     * Resolves the avatar URL for the location with the view's own context and lets Glide load it
     * straight into the view.
     */
    public static void loadAvatar(ImageView view, Location location) {
        Context context = view.getContext();
        GlideUtils
                .withContext(context)
                .load(LocationUrls.getUrl(location, context))
                .into(view);
    }

    /**
     * The profile image of the user; skipCache loads it from the server again.
     */
    public static void loadAvatar(TargetImageProperties target, User user, boolean skipCache) {
        show(target, user != null ? user.getImage() : null, skipCache);
    }

    public static void loadUserImage(TargetImageProperties target, User user, boolean skipCache) {
        loadAvatar(target, user, skipCache);
    }

    public static void loadImage(TargetImageProperties target, User user, boolean skipCache) {
        loadAvatar(target, user, skipCache);
    }

    public static void load(TargetImageProperties target, User user, boolean skipCache) {
        loadAvatar(target, user, skipCache);
    }

    /**
     * The logo of the company; skipCache loads it from the server again.
     */
    public static void loadImage(TargetImageProperties target, Company company, boolean skipCache) {
        show(target, company != null ? company.getLogoUrl() : null, skipCache);
    }

    public static void loadImage(TargetImageProperties target, de.weldetia.stashcat_api.model.cloud.File file, boolean overwrite, boolean decrypt) {
        load(target, file, overwrite, decrypt);
    }

    /**
     * The image of a cloud file; decrypt loads its preview where there is one (see
     * FileUtils.loadFileWithProperties), overwrite replaces a local copy.
     */
    public static void load(TargetImageProperties target, de.weldetia.stashcat_api.model.cloud.File file, boolean overwrite, boolean decrypt) {
        DownloadProperties.DownloadPropertiesBuilder properties = new DownloadProperties.DownloadPropertiesBuilder();
        properties.overwrite(overwrite);
        properties.decrypt(decrypt);
        load(target, file, properties);
    }

    /**
     * A frame of a video file: the local copy, decrypted first when only the encrypted one is
     * there, or else the preview of the file.
     */
    public static void load(TargetImageProperties target, de.weldetia.stashcat_api.model.cloud.File file, boolean overwrite) {
        if (file == null) {
            show(target, null, false);
            return;
        }
        java.io.File localFile = FileUtils.getLocalFile(file);
        if (FileUtils.isReadyToUse(localFile, file)) {
            loadFromFile(target, localFile);
        } else if (FileUtils.canDecrypt(localFile)) {
            App.getDecryptionManager().decrypt(target.getImageView().getContext(), localFile, file, false, false,
                    success -> StashLogger.debug(TAG, "video decrypted: %b", success),
                    new DecryptVideoCallback(target, localFile));
        } else {
            load(target, file, overwrite, true);
        }
    }

    /**
     * Downloads or decrypts the file as the properties say and loads it; a missing file leaves the
     * placeholder.
     */
    public static void load(TargetImageProperties target, de.weldetia.stashcat_api.model.cloud.File file, DownloadProperties.DownloadPropertiesBuilder properties) {
        if (file == null) {
            show(target, null, false);
            return;
        }
        properties.listener(new ImageDownloadCallback(target, FileUtils.getLocalFile(file)));
        FileUtils.loadFileWithProperties(target.getImageView().getContext(), file, properties.build());
    }

    /**
     * A local (decrypted) file.
     */
    public static void loadFromFile(TargetImageProperties target, java.io.File file) {
        show(target, file, false);
    }

    public static void loadFromUrl(String url, TargetImageProperties target) {
        show(target, url, false);
    }

    /**
     * Tells the completion listener of the properties, on the main thread.
     */
    public static void notifyCompletion(TargetImageProperties target, boolean success) {
        CompletionListener listener = target.getCompletionListener();
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onComplete(success);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(success));
        }
    }

    /**
     * Stops a running load into the view and empties it.
     */
    public static void clear(View view) {
        GlideUtils.withContext(view.getContext()).clear(view);
    }

    public static void clearImage(ImageView view) {
        clear(view);
    }

    /**
     * Runs the Glide request on the main thread; a null or empty model shows the placeholder and
     * counts as not loaded.
     */
    private static void show(TargetImageProperties target, Object model, boolean skipCache) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> show(target, model, skipCache));
            return;
        }
        BeforeLoadCheck check = target.getBeforeLoadCheck();
        if (check != null && !check.isValid()) {
            return;
        }
        Object source = (model instanceof String && ((String) model).isEmpty()) ? null : model;

        RequestOptions options = target.getRequestOptions();
        if (skipCache) {
            options = options.clone().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        GlideRequestBuilder<Drawable> request = target.getDataSource().asDrawable().load(source).apply(options);
        if (target.getThumbnailMultiplier() > 0) {
            request = request.thumbnail(target.getThumbnailMultiplier());
        }
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                notifyCompletion(target, false);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget, DataSource dataSource, boolean isFirstResource) {
                notifyCompletion(target, true);
                return false;
            }
        });
        request.into(target.getImageView());
    }
}
