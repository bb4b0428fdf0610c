/*
 * Reads a company manager's user record from JSON: numbers fall back to 0, text to empty strings,
 * and four timestamps become Date objects or null. Only the user id is exposed, and
 * Company.isChanged compares managers by it. It is Serializable, so Company can write it into a
 * parcel.
 */
package de.weldetia.stashcat_api.model.company;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Diese Klasse repräsentiert alle für den Manager benötigten Informationen
 */
public class CompanyManager implements Serializable {

    private long userId;
    private int notifications;
    private int language;
    private long quota;
    private String firstName;
    private String lastName;
    private String socketId;
    private String email;
    private String image;
    private Date emailValidated;
    private Date active;
    private Date deleted;
    private Date lastLogin;

    public CompanyManager(JSONObject managerObject) {
        // optLong gives 0 for a missing id, so two managers without ids compare equal in
        // Company.isChanged.
        this.userId = managerObject.optLong("id");
        this.notifications = managerObject.optInt("notifications");
        this.language = managerObject.optInt("language");
        this.quota = managerObject.optLong("quota");
        this.firstName = managerObject.optString("first_name");
        this.lastName = managerObject.optString("last_name");
        this.socketId = managerObject.optString("socket_id");
        this.email = managerObject.optString("email");
        this.image = managerObject.optString("image");
        // -1 marks a missing or non-numeric key and gives null; any other value is passed to Date
        // as milliseconds since the epoch, so 0 becomes the epoch itself. The same rule applies to
        // the three timestamps below.
        long eVal = managerObject.optLong("email_validated", -1L);
        this.emailValidated = eVal != -1 ? new Date(eVal) : null;
        long aVal = managerObject.optLong("active", -1L);
        this.active = aVal != -1 ? new Date(aVal) : null;
        long dVal = managerObject.optLong("deleted", -1L);
        this.deleted = dVal != -1 ? new Date(dVal) : null;
        long lVal = managerObject.optLong("last_login", -1L);
        this.lastLogin = lVal != -1 ? new Date(lVal) : null;
    }

    public CompanyManager() {

    }


    public long getUserId() {
        return userId;
    }
}
