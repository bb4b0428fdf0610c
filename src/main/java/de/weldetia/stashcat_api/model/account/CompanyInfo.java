/*
 * Holds the company entry of a user's account, filled from JSON or by setters, and written back to
 * a JSON string by toJson. The created time is kept in seconds on the wire and in milliseconds in
 * the Date.
 */
package de.weldetia.stashcat_api.model.account;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Dieses Model stellt Informationen über den Account des Benutzers bereit.
 */
public class CompanyInfo implements Serializable {

    /**
     * Each field has a default, so an object made with the empty constructor holds 0, "" and
     * false, with created null.
     */
    private long id = 0;
    private String name = "";
    private long companyId = 0;
    private Date created = null;
    private boolean notifications = false;

    public CompanyInfo() {
    }

    public CompanyInfo(JSONObject json) {
        this.id = json.optLong("id",0L);
        this.name = json.optString("name","");
        this.companyId = json.optLong("company_id", 0L);
        this.notifications = json.optBoolean("notifications");

        // -1 marks a missing value and gives a null date; otherwise seconds become milliseconds,
        // e.g. 1000 becomes a Date of 1,000,000 ms.
        long createdDate = json.optLong("created", -1L);
        this.created = createdDate != -1 ? new Date(createdDate * 1000) : null;
        // notifications is true only when the value reads as the integer 1, matching the 1 or 0
        // that toJson writes.
        this.notifications = json.optInt("notifications",0) == 1;
    }

    /**
     * Writes the same keys the constructor reads, with created converted back to seconds and -1
     * for null. If a JSONException exception is thrown, the partly filled object is still returned as a
     * string.
     */
    public String toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("name", (Object) this.name);
            json.put("company_id", this.companyId);
            json.put("notifications", this.notifications ? 1 : 0);
            json.put("created", this.created != null ? this.created.getTime() / 1000L : -1);
        } catch (JSONException e) {
        }
        return json.toString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }
}
