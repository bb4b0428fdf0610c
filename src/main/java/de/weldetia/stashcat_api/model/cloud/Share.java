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
    public Share(i.c.d_2 json) {
        i.c.d_2 object = json.r("share");
        // A missing or empty "share" object means the item is not shared and every other field
        // keeps its default.
        if (object == null || object.c() == 0) {
            shared = false;
        } else {
            // The share data may sit one level deeper under a second "share" key, so that inner
            // object is used when present.
            if (object.r("share") != null){
                object = object.r("share");
            }
            shared = true;
            this.id = object.s("id");
            long time = object.a("created", -1L);
            // "created" is in seconds, so 1600000000 becomes 1600000000000 ms; a missing value
            // gives a null date.
            this.created = time != -1L ? new Date(time * 1000L) : null;
            this.fileId = object.s("file_id");
            this.folderId = object.s("folder_id");
            this.status = object.t("status");
            this.key = object.t("key");
            this.url = object.t("url");
            this.passwordProtected = object.n("protected");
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
