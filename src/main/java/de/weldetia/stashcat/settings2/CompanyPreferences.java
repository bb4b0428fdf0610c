/*
 * Caches the current company's record (id, name, user limits, payment and membership flags, quota,
 * logo, manager) both in the "preferences_company" file and in fields. updateFrom copies a Company
 * from the API into both places, and resetDefaults writes the empty values back. The constructor
 * reloads whatever was last stored, so the values survive restarts.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import de.weldetia.stashcat_api.model.company.Company;

public class CompanyPreferences extends BasePreferences {

    private long companyId;

    private String companyName;
    private int maxUsers;
    private long userCount;
    private boolean onlinePayment;
    private boolean fremium;
    private boolean isMember;
    private boolean isAdmin;
    /**
     * User id of the company manager, or -1 when none is stored.
     */
    private long manager;
    private long quota;
    private String logo;
    private String logoUrl;

    /**
     * Missing keys fall back to the same values resetDefaults writes, so a fresh install and a
     * reset company look the same.
     */
    CompanyPreferences(Context c) {
        super(c, "preferences_company");

        // -1 marks "no company"; resetDefaults() restores the same sentinel.
        companyId = prefs.getLong("preferences_company_id", -1L);

        companyName = prefs.getString("preferences_company_name", "");
        maxUsers = prefs.getInt("preferences_company_max_users", 0);
        userCount = prefs.getLong("preferences_company_user_count", 0);
        onlinePayment = prefs.getBoolean("preferences_company_online_payment", false);
        fremium = prefs.getBoolean("preferences_company_fremium", false);
        isMember = prefs.getBoolean("preferences_company_is_member", false);
        isAdmin = prefs.getBoolean("preferences_company_is_admin", false);
        quota = prefs.getLong("preferences_company_quota", 0);
        logo = prefs.getString("preferences_company_logo", "");
        logoUrl = prefs.getString("preferences_company_logo_url", "");
        manager = prefs.getLong("preferences_company_manager", -1L);
    }

    /**
     * The flag is ignored; every field is written back to its constructor default, including
     * manager -1.
     */
    public void resetDefaults(boolean bool) {
        setCompanyId(-1L);

        setCompanyName("");
        setMaxUsers(0);
        setUserCount(0L);
        setOnlinePayment(false);
        setFremium(false);
        setIsMember(false);
        setIsAdmin(false);
        setQuota(0L);
        setLogo("");
        setLogoUrl("");
        setManager(-1L);
    }

    /**
     * nc must not be null, because getId() is the first call on it. When the Company has no
     * manager, the stored manager is left as it was rather than reset to -1; for example, a
     * previous manager 42 stays 42.
     */
    public void updateFrom(Company nc) {
        setCompanyId(nc.getId());
        setCompanyName(nc.getName());
        setMaxUsers(nc.getMaxUsers());
        setUserCount(nc.getUserCount());
        setOnlinePayment(nc.isOnlinePayment());
        setFremium(nc.isFreemium());
        setIsMember(nc.isMember());
        setIsAdmin(nc.isAdmin());
        setQuota(nc.getQuota());
        setLogo(nc.getLogo());
        setLogoUrl(nc.getLogoUrl());
        if (nc.getManager() != null)
            setManager(nc.getManager().getUserId());
    }

    /**
     * Writes the preference before the field; every setter in this class uses the same order, and
     * the getters never read the preferences back.
     */
    public void setCompanyId(long id) {
        putLong("preferences_company_id", id);
        companyId = id;
    }

    public void setCompanyName(String name) {
        putString("preferences_company_name", name);
        companyName = name;
    }

    public void setMaxUsers(int maxUsers) {
        putInt("preferences_company_max_users", maxUsers);
        this.maxUsers = maxUsers;
    }

    public void setUserCount(long userCount) {
        putLong("preferences_company_user_count", userCount);
        this.userCount = userCount;
    }

    public void setOnlinePayment(boolean onlinePayment) {
        putBoolean("preferences_company_online_payment", onlinePayment);
        this.onlinePayment = onlinePayment;
    }

    public void setFremium(boolean fremium) {
        putBoolean("preferences_company_fremium", fremium);
        this.fremium = fremium;
    }

    public void setIsMember(boolean isMember) {
        putBoolean("preferences_company_is_member", isMember);
        this.isMember = isMember;
    }

    public void setIsAdmin(boolean isAdmin) {
        putBoolean("preferences_company_is_admin", isAdmin);
        this.isAdmin = isAdmin;
    }

    public void setManager(long manager) {
        putLong("preferences_company_manager", manager);
        this.manager = manager;
    }

    public void setQuota(long quota) {
        putLong("preferences_company_quota", quota);
        this.quota = quota;
    }

    public void setLogo(String logo) {
        putString("preferences_company_logo", logo);
        this.logo = logo;
    }

    public void setLogoUrl(String logoUrl) {
        putString("preferences_company_logo_url", logoUrl);
        this.logoUrl = logoUrl;
    }

    /**
     * Returns -1 when no company is stored.
     */
    public long getCompanyId() {
        return companyId;
    }

    public long getUserCount() {
        return userCount;
    }
}
