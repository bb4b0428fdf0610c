/*
 * Caches one string stored under "files_gallery_lists". It reads as null until something is
 * stored, and resetDefaults writes Defaults.FILES_GALLERY_LISTS for either per_account value.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat.model.settings.Defaults;

public class FilesSettings extends BasePreferences {
    private String galleryLists;

    FilesSettings(Context context) {
        super(context, "files_settings");
        galleryLists = prefs.getString("files_gallery_lists", null);
    }

    public void setGalleryLists(String galleryLists) {
        putString("files_gallery_lists", galleryLists);
        this.galleryLists = galleryLists;
    }

    public String getGalleryLists() {
        return galleryLists;
    }

    @Override
    public void resetDefaults(boolean per_account) {
        setGalleryLists(Defaults.FILES_GALLERY_LISTS);
    }
}
