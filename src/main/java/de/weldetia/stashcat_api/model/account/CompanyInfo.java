package de.weldetia.stashcat_api.model.account;

import i.c.b_2;
import i.c.d_2;

import java.io.Serializable;
import java.util.Date;

/**
 * Dieses Model stellt Informationen über den Account des Benutzers bereit.
 */
public class CompanyInfo implements Serializable {

    /**
     * Fields start with empty defaults so an instance built with the no-arg constructor can still
     * be written by toJson.
     */
    private long id = 0;
    private String name = "";
    private long companyId = 0;
    private Date created = null;
    private boolean notifications = false;

    public CompanyInfo() {
    }

    public CompanyInfo(d_2 json) {
        this.id = json.a("id",0L);
        this.name = json.a("name","");
        this.companyId = json.a("company_id", 0L);
        this.notifications = json.n("notifications");

        // The server sends seconds, while Date takes milliseconds. For example, 1000 becomes new
        // Date(1000000). A missing value arrives as -1 and becomes null.
        long createdDate = json.a("created", -1L);
        this.created = createdDate != -1 ? new Date(createdDate * 1000) : null;
        // The flag is set here from the number, where exactly 1 means true; this value replaces
        // the one set above.
        this.notifications = json.a("notifications",0) == 1;
    }

    /**
     * Writes the same keys the constructor reads, with created converted back to seconds and -1
     * for null. If a b_2 exception is thrown, the partly filled object is still returned as a
     * string.
     */
    public String toJson() {
        final d_2 json = new d_2();
        try {
            json.b("id", this.id);
            json.a("name", (Object) this.name);
            json.b("company_id", this.companyId);
            json.b("notifications", this.notifications ? 1 : 0);
            json.b("created", this.created != null ? this.created.getTime() / 1000L : -1);
        } catch (b_2 e) {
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
