/*
 * Parses an optional share description from JSON. A missing or empty "share" object marks the item
 * as not shared and leaves the other fields at their defaults. Otherwise the code reads the id,
 * creation time, file and folder ids, status, key, url and protection flag.
 */
package de.weldetia.stashcat_api.model.cloud;

import java.util.Date;

public class Share {
    private boolean shared;
    private long id;
    private Date created;
    private long fileId;
    private long folderId;
    private String status;
    private String key;
    private String url;
    private boolean passwordProtected;

    /**
     * Erstellt ein Share Objekt aus einem Json Objekt.
     *
     * @param json Die Json Daten.
     */
    public Share(org.json.JSONObject json) {
        org.json.JSONObject object = json.optJSONObject("share");
        if (object == null || object.length() == 0) {
            shared = false;
        } else {
            // The share data may be nested one level deeper under a second "share" key, and
            // unwrapping it lets both shapes parse alike.
            if (object.optJSONObject("share") != null){
                object = object.optJSONObject("share");
            }
            shared = true;
            this.id = object.optLong("id");
            // Created is given in seconds. The -1 default marks it as missing and gives a null
            // Date, while 1000 becomes new Date(1000000) in milliseconds.
            long time = object.optLong("created", -1L);
            this.created = time != -1L ? new Date(time * 1000L) : null;
            this.fileId = object.optLong("file_id");
            this.folderId = object.optLong("folder_id");
            this.status = object.optString("status");
            this.key = object.optString("key");
            this.url = object.optString("url");
            this.passwordProtected = object.optBoolean("protected");
        }
    }

    public Date getCreated() {
        return created;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }
}
