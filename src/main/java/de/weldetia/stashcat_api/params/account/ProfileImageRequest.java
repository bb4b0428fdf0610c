package de.weldetia.stashcat_api.params.account;

import de.weldetia.stashcat_api.ApiConfig;

/**
 * Fields of the multipart profile image upload. Client key and device id are those of the
 * current login, read when the request is sent.
 */
public class ProfileImageRequest {
    private final String imageBase64;

    public ProfileImageRequest(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    /**
     * These values are read on each call rather than stored, so a request built before a new login
     * sends the values of the new login.
     */
    public String getClientKey() {
        return ApiConfig.getAccessToken();
    }

    public String getDeviceId() {
        return ApiConfig.getUserKey();
    }

    public String getImageBase64() {
        return imageBase64;
    }
}
