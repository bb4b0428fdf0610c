package de.weldetia.stashcat.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfig {

    private String name;
    private String apiUrl;
    private String pushUrl;
    private String flavour;
    private String username;
    private String password;
    private String cryptoPassword;
    private String imageUrl;

    /**
     * Fields are read in order and reading stops at the first missing key, so every later field
     * stays null.
     */
    public ServerConfig(JSONObject jsonObject) {
        try {
            name = jsonObject.getString("name");
            apiUrl = jsonObject.getString("apiUrl");
            pushUrl = jsonObject.getString("pushUrl");
            flavour = jsonObject.getString("flavour");
            username = jsonObject.getString("username");
            password = jsonObject.getString("password");
            cryptoPassword = jsonObject.getString("cryptoPassword");
            // The key is spelled "imageUtl"; the JSON must use that spelling or imageUrl stays
            // null.
            imageUrl = jsonObject.getString("imageUtl");
        } catch (JSONException e) {
            // ignore
        }

    }

    @Override
    public boolean equals(Object o) {
        // Identity is username plus apiUrl only; either being null makes equals throw.
        if (!(o instanceof ServerConfig))
            return false;
        return (this.username.equals(((ServerConfig) o).username)
                && this.apiUrl.equals(((ServerConfig) o).apiUrl));
    }

    /**
     * Compares every field, secrets included; any null field on this side throws a
     * NullPointerException.
     */
    public boolean isChanged(ServerConfig newDefServerConfig) {

        if(!this.name.equals(newDefServerConfig.name))
            return true;

        if(!this.apiUrl.equals(newDefServerConfig.apiUrl))
            return true;

        if(!this.pushUrl.equals(newDefServerConfig.pushUrl))
            return true;

        if(!this.flavour.equals(newDefServerConfig.flavour))
            return true;

        if(!this.username.equals(newDefServerConfig.username))
            return true;

        if(!this.password.equals(newDefServerConfig.password))
            return true;

        if(!this.cryptoPassword.equals(newDefServerConfig.cryptoPassword))
            return true;

        //noinspection RedundantIfStatement
        if(!this.imageUrl.equals(newDefServerConfig.imageUrl))
            return true;

        return false;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getPassword() {
        return password;
    }

    public String getCryptoPassword() {
        return cryptoPassword;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
