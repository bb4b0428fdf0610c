package de.weldetia.stashcat_api.model.company;

import i.c.d_2;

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

    /**
     * Unlike the other models, a null object throws here.
     */
    public CompanyManager(d_2 managerObject) {
        this.userId = managerObject.s("id");
        this.notifications = managerObject.p("notifications");
        this.language = managerObject.p("language");
        this.quota = managerObject.s("quota");
        this.firstName = managerObject.t("first_name");
        this.lastName = managerObject.t("last_name");
        this.socketId = managerObject.t("socket_id");
        this.email = managerObject.t("email");
        this.image = managerObject.t("image");
        // -1 marks an absent timestamp and becomes a null Date; any other value is taken as epoch
        // milliseconds, e.g. 0 gives 1970-01-01T00:00Z.
        long eVal = managerObject.a("email_validated", -1L);
        this.emailValidated = eVal != -1 ? new Date(eVal) : null;
        long aVal = managerObject.a("active", -1L);
        this.active = aVal != -1 ? new Date(aVal) : null;
        long dVal = managerObject.a("deleted", -1L);
        this.deleted = dVal != -1 ? new Date(dVal) : null;
        long lVal = managerObject.a("last_login", -1L);
        this.lastLogin = lVal != -1 ? new Date(lVal) : null;
    }

    public CompanyManager() {

    }


    public long getUserId() {
        return userId;
    }
}
