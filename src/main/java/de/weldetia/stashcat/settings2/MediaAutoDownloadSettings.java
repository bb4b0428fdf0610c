/*
 * Stores, for each of audio, documents, images and videos, whether auto download is allowed on
 * cellular and on Wi-Fi, in "media_settings_auto_download". The constructor loads the eight flags
 * into fields once. Getters return the fields, and each setter writes the preference before the
 * field. Nothing here checks the network, so choosing between the two sets is left to the callers.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

public class MediaAutoDownloadSettings extends BasePreferences {

    private boolean cellularAudio;
    private boolean cellularDocuments;
    private boolean cellularImages;
    private boolean cellularVideos;

    private boolean wifiAudio;
    private boolean wifiDocuments;
    private boolean wifiImages;
    private boolean wifiVideos;

    MediaAutoDownloadSettings(Context context) {
        super(context, "media_settings_auto_download");

        // The cellular flags default to false and the Wi-Fi flags to true. resetDefaults writes
        // the same values literally, so the two places have to change together.
        cellularAudio = prefs.getBoolean("media_settings_cellular_audio", false);
        cellularDocuments = prefs.getBoolean("media_settings_cellular_documents", false);
        cellularImages = prefs.getBoolean("media_settings_cellular_images", false);
        cellularVideos = prefs.getBoolean("media_settings_cellular_videos", false);
        wifiAudio = prefs.getBoolean("media_settings_wifi_audio", true);
        wifiDocuments = prefs.getBoolean("media_settings_wifi_documents", true);
        wifiImages = prefs.getBoolean("media_settings_wifi_images", true);
        wifiVideos = prefs.getBoolean("media_settings_wifi_videos", true);
    }

    /**
     * Ignores per_account and writes all eight flags in every case.
     */
    @Override
    public void resetDefaults(boolean per_account) {
        setCellularAudio(false);
        setCellularDocuments(false);
        setCellularImages(false);
        setCellularVideos(false);
        setWifiAudio(true);
        setWifiDocuments(true);
        setWifiImages(true);
        setWifiVideos(true);
    }

    /**
     * Each getter returns the cached field, so a value written to these preferences by other code
     * is not seen until a new instance is built.
     */
    public boolean getCellularAudio() {
        return cellularAudio;
    }

    public void setCellularAudio(boolean cellularAudio) {
        putBoolean("media_settings_cellular_audio", cellularAudio);
        this.cellularAudio = cellularAudio;
    }

    public boolean getCellularDocuments() {
        return cellularDocuments;
    }

    public void setCellularDocuments(boolean cellularDocuments) {
        putBoolean("media_settings_cellular_documents", cellularDocuments);
        this.cellularDocuments = cellularDocuments;
    }

    public boolean getCellularImages() {
        return cellularImages;
    }

    public void setCellularImages(boolean cellularImages) {
        putBoolean("media_settings_cellular_images", cellularImages);
        this.cellularImages = cellularImages;
    }

    public boolean getCellularVideos() {
        return cellularVideos;
    }

    public void setCellularVideos(boolean cellularVideos) {
        putBoolean("media_settings_cellular_videos", cellularVideos);
        this.cellularVideos = cellularVideos;
    }

    public boolean getWifiAudio() {
        return wifiAudio;
    }

    public void setWifiAudio(boolean wifiAudio) {
        putBoolean("media_settings_wifi_audio", wifiAudio);
        this.wifiAudio = wifiAudio;
    }

    public boolean getWifiDocuments() {
        return wifiDocuments;
    }

    public void setWifiDocuments(boolean wifiDocuments) {
        putBoolean("media_settings_wifi_documents", wifiDocuments);
        this.wifiDocuments = wifiDocuments;
    }

    public boolean getWifiImages() {
        return wifiImages;
    }

    public void setWifiImages(boolean wifiImages) {
        putBoolean("media_settings_wifi_images", wifiImages);
        this.wifiImages = wifiImages;
    }

    public boolean getWifiVideos() {
        return wifiVideos;
    }

    public void setWifiVideos(boolean wifiVideos) {
        putBoolean("media_settings_wifi_videos", wifiVideos);
        this.wifiVideos = wifiVideos;
    }
}
