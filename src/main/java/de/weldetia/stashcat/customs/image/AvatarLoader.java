package de.weldetia.stashcat.customs.image;

import android.content.Context;
import android.widget.ImageView;

import de.weldetia.stashcat.other.GlideUtils;
import de.weldetia.stashcat.files.LocationUrls;
import de.weldetia.stashcat_api.model.user.Location;

public abstract class AvatarLoader {

    /**
     * Resolves the avatar URL for the location with the view's own context and lets Glide load it
     * straight into the view.
     */
    public static void loadAvatar(ImageView view, Location location) {
        Context context = view.getContext();
        GlideUtils
                .withContext(context)
                .b(LocationUrls.getUrl(location, context))
                .a(view);
    }
}
