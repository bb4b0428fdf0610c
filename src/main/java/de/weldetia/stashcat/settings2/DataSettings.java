/*
 * Keeps the upload image sizes and the automatic file update intervals, each split into Wi-Fi and
 * cellular, in the "settings_data" preferences. The constructor loads all four values into fields
 * once. The getters return those cached fields, and each setter writes the preference and then the
 * field, so reads never go back to storage. Image sizes are stored as the ImageSize type id and
 * turned back into an ImageSize with findByKey.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat.model.settings.Defaults;
import de.weldetia.stashcat.model.settings.ImageSize;

public class DataSettings extends BasePreferences {

    private long autoUpdateTimeFilesWifi;
    private long autoUpdateTimeFilesCellular;
    private ImageSize imageSizeWifi;
    private ImageSize imageSizeCellular;

    DataSettings(Context context) {
        super(context, "settings_data");

        imageSizeWifi = ImageSize.findByKey(prefs.getInt("setting_data_upload_image_size_wifi", Defaults.DATA_IMAGE_SIZE_WIFI));
        imageSizeCellular = ImageSize.findByKey(prefs.getInt("setting_data_upload_image_size_cellular", Defaults.DATA_IMAGE_SIZE_CELLULAR));

        // These defaults, 300 and 30 * 60 = 1800, must stay equal to the values that resetDefaults
        // writes literally.
        autoUpdateTimeFilesWifi = prefs.getLong("setting_auto_update_time_files_wifi", 300);
        autoUpdateTimeFilesCellular = prefs.getLong("setting_auto_update_time_files_cellular", 30 * 60);
    }

    /**
     * Ignores per_account, so every reset restores all four values.
     */
    @Override
    public void resetDefaults(boolean per_account) {
        setImageSizeCellular(ImageSize.findByKey(Defaults.DATA_IMAGE_SIZE_CELLULAR));
        setImageSizeWifi(ImageSize.findByKey(Defaults.DATA_IMAGE_SIZE_WIFI));

        setAutoUpdateTimeFilesWifi(300);
        setAutoUpdateTimeFilesCellular(30 * 60);
    }

    /**
     * A null argument throws at getTypeId before anything is written.
     */
    public void setImageSizeCellular(ImageSize imageSizeCellular) {
        putInt("setting_data_upload_image_size_cellular", imageSizeCellular.getTypeId());
        this.imageSizeCellular = imageSizeCellular;
    }

    public void setImageSizeWifi(ImageSize imageSizeWifi) {
        putInt("setting_data_upload_image_size_wifi", imageSizeWifi.getTypeId());
        this.imageSizeWifi = imageSizeWifi;
    }

    public void setAutoUpdateTimeFilesWifi(long t) {
        putLong("setting_auto_update_time_files_wifi", t);
        this.autoUpdateTimeFilesWifi = t;
    }

    public void setAutoUpdateTimeFilesCellular(long t) {
        putLong("setting_auto_update_time_files_cellular", t);
        this.autoUpdateTimeFilesCellular = t;
    }

    public ImageSize getImageSizeCellular() {
        return imageSizeCellular;
    }

    public ImageSize getImageSizeWifi() {
        return imageSizeWifi;
    }

    public long getAutoUpdateTimeFilesWifi() {
        return autoUpdateTimeFilesWifi;
    }

    public long getAutoUpdateTimeFilesCellular() {
        return autoUpdateTimeFilesCellular;
    }
}
