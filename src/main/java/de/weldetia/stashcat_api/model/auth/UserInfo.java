/*
 * Extends the shared user model with account data of the logged-in user: email, language, a
 * notification setting, validation and login times, a permission set and nested settings.
 * Everything is read once in the constructor from a server JSON object.
 */
package de.weldetia.stashcat_api.model.auth;

import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.model.user.AccountSettings;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONException;

import java.util.Date;
import java.util.HashSet;

/**
 * Dieses Model stellt Informationen über den Account des Benutzers bereit.
 */
public class UserInfo extends User {

    private static final String TAG = UserInfo.class.getSimpleName();

    private int notificationsSetting;
    private int language;
    private String email;

    private Date emailValidated;
    private Date lastLogin;

    private AccountSettings settings;

    private HashSet<String> permissions = new HashSet<>();

    public UserInfo(ServerJsonObject json) {
        super(json);
        notificationsSetting = json.optInt("notifications",0);
        language = json.optInt("language",0);
        email = json.optString("email",(String) null);

        // Values are epoch seconds, turned into milliseconds; a missing value becomes -1 and gives
        // null, while 0 still gives a Date at the epoch.
        long emailValidatedTime = json.optLong("emailValidated",-1L);
        emailValidated = emailValidatedTime > -1L ? new Date(emailValidatedTime * 1000) : null;

        long lastLoginTime = json.optLong("last_login",-1L);
        lastLogin = lastLoginTime > -1L ? new Date(lastLoginTime * 1000) : null;

        // The permission strings of the user, like a company's or a role's "permissions".
        ServerJsonArray permissionArray = json.optJSONArray("permissions");
        // The null check in the loop condition skips the loop when the key is missing; the HashSet
        // drops duplicate permission strings.
        for (int i = 0; permissionArray != null && i < permissionArray.length(); i++) {
            permissions.add(permissionArray.optString(i));
        }


        // If "settings" is missing or cannot be read as an object, the error is only logged and
        // settings stays null, so callers of getSettings must handle null.
        if(json.has("settings")) {

            try{
                ServerJsonObject userInfoJSON = json.getJSONObject("settings");
                settings = new AccountSettings(userInfoJSON);
            }catch (JSONException e) {
                StashLogger.error(TAG, "json exception", e);
            }
        } else {
            StashLogger.error(TAG, "UserInfo JSONObject does not contain any SETTINGS key.");
        }
    }

    /**
     * Mail-Adresse des Benutzers
     * @return String mail-adress
     */
    public String getEmail() {
        return email;
    }

    public AccountSettings getSettings() {
        return settings;
    }

    /**
     * Returns the set itself, so changes made by a caller also change this object.
     */
    public HashSet<String> getPermissions() {
        return permissions;
    }
}
