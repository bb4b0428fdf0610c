/*
 * Describes one server account setup read from a JSON object: display name, API and push URLs,
 * flavour, login credentials, a crypto password and an image URL. Two configs are equal when
 * username and API URL match, while isChanged reports a difference in any field. A caller can
 * therefore find the matching config first and then check whether its details changed.
 */
package de.weldetia.stashcat.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public class ServerConfig {

    /**
     * All fields stay null unless the constructor found their keys.
     */
    private String name;
    private String apiUrl;
    private String pushUrl;
    private String flavour;
    private String username;
    private String password;
    private String cryptoPassword;
    private String imageUrl;

    /**
     * Each field is read on its own; a missing key leaves only that field
     * null.
     */
    public ServerConfig(JSONObject jsonObject) {
        // If any getString call throws, the catch ends reading there, so later fields stay null
        // while earlier ones keep their values.
        try {
            name = jsonObject.has("name") ? jsonObject.getString("name") : null;
            apiUrl = jsonObject.has("apiUrl") ? jsonObject.getString("apiUrl") : null;
            pushUrl = jsonObject.has("pushUrl") ? jsonObject.getString("pushUrl") : null;
            flavour = jsonObject.has("flavour") ? jsonObject.getString("flavour") : null;
            username = jsonObject.has("username") ? jsonObject.getString("username") : null;
            password = jsonObject.has("password") ? jsonObject.getString("password") : null;
            cryptoPassword = jsonObject.has("cryptoPassword") ? jsonObject.getString("cryptoPassword") : null;
            // The image URL comes from the JSON key spelled imageUtl.
            imageUrl = jsonObject.has("imageUtl") ? jsonObject.getString("imageUtl") : null;
        } catch (JSONException e) {
            // ignore
        }

    }

    @Override
    public boolean equals(Object o) {
        // Identity is username plus apiUrl only; null values are compared without throwing.
        if (!(o instanceof ServerConfig))
            return false;
        return (Objects.equals(this.username, ((ServerConfig) o).username)
                && Objects.equals(this.apiUrl, ((ServerConfig) o).apiUrl));
    }

    /**
     * Compares every field, secrets included; null fields are compared without
     * throwing.
     */
    public boolean isChanged(ServerConfig newDefServerConfig) {

        // Checks run in field order and return at the first difference; only a full match returns
        // false.
        if(!Objects.equals(this.name, newDefServerConfig.name))
            return true;

        if(!Objects.equals(this.apiUrl, newDefServerConfig.apiUrl))
            return true;

        if(!Objects.equals(this.pushUrl, newDefServerConfig.pushUrl))
            return true;

        if(!Objects.equals(this.flavour, newDefServerConfig.flavour))
            return true;

        if(!Objects.equals(this.username, newDefServerConfig.username))
            return true;

        if(!Objects.equals(this.password, newDefServerConfig.password))
            return true;

        if(!Objects.equals(this.cryptoPassword, newDefServerConfig.cryptoPassword))
            return true;

        //noinspection RedundantIfStatement
        if(!Objects.equals(this.imageUrl, newDefServerConfig.imageUrl))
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
