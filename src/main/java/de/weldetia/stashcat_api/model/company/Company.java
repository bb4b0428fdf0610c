/*
 * Builds a company model from a server JSON object, keeping the raw JSON text for maps,
 * permissions and features beside the parsed forms: a server list, a string set and a feature set.
 * Each setter for a raw string re-parses it, so the two forms stay in step, and the parcel
 * constructor rebuilds the sets from the strings instead of reading them. Yes/no attributes are
 * bytes, so an unreadable value (-1) can be told apart from false (0). copy() round-trips through
 * the parcel methods, isChanged compares field by field, and equals and hashCode use only the id.
 */
package de.weldetia.stashcat_api.model.company;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.enums.ChatFeature;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Diese Klasse beinhaltet alle für eine Company benötigten Informationen und erledigt das parsen.
 * Hierzu gehören die Setting, Features, Permissions, etc.
 */
public class Company extends ChangeableBaseModel<Company> implements Serializable {

    /**
     * Used only by parseFeatures when it logs a parse error.
     */
    private static final String logTag = "Company";
    // Company Attribute
    private int maxUsers;
    private long userCount;
    private Byte onlinePayment;
    private Byte freemium;
    private Byte member;
    private Byte admin;
    private Byte readOnlyAdmin;
    private long quota;
    private String logo;
    private String logoUrl;
    private String name;
    private String domain;
    private String provider;
    private int unreadMessages;
    // Dependent Object references
    private CompanyManager manager;
    private CompanySettings settings;
    private List<CompanyServer> maps;
    /**
     * Raw JSON text that is parcelled and compared in isChanged; maps, permissionSet and
     * featureSet are derived from these strings.
     */
    private String mapsJson;
    private String permission;
    private String features;
    // flatten Variablen
    private HashSet<String> permissionSet;
    private HashSet<ChatFeature> featureSet;

    public Company(ServerJsonObject companyObject) {
        super(companyObject);

        // optLong falls back to 0 when "id" is missing or not numeric, while the counts and quota
        // below fall back to -1.
        modelId = companyObject.optLong("id");
        this.name = companyObject.optString("name");
        this.quota = companyObject.optLong("quota", -1L);
        this.maxUsers = companyObject.optInt("max_users", -1);
        this.userCount = companyObject.optLong("user_count", -1L);
        // Tri-state flag: 1 true, 0 false, -1 when reading the key throws JSONException; isOnlinePayment()
        // is true only for 1.
        try {
            this.onlinePayment = (byte) (companyObject.getBoolean("online_payment") ? 1 : 0);
        } catch (JSONException ignored) {
            this.onlinePayment = -1;
        }
        try {
            this.freemium = (byte) (companyObject.getBoolean("freemium") ? 1 : 0);
        } catch (JSONException ignored) {
            this.freemium = -1;
        }
        try {
            this.member = (byte) (companyObject.getBoolean("is_member") ? 1 : 0);
        } catch (JSONException ignored) {
            this.member = -1;
        }
        try {
            this.admin = (byte) (companyObject.getBoolean("is_admin") ? 1 : 0);
        } catch (JSONException ignored) {
            this.admin = -1;
        }
        try {
            this.readOnlyAdmin = (byte) (companyObject.getBoolean("read_only_admin") ? 1 : 0);
        } catch (JSONException ignored) {
            this.readOnlyAdmin = -1;
        }
        this.domain = companyObject.optString("domain");
        this.provider = companyObject.optString("provider");
        this.logo = companyObject.optString("logo");
        this.logoUrl = companyObject.optString("logo_url");
        this.unreadMessages = companyObject.optInt("unread_messages", -1);

        // optJSONObject gives null when the key is missing or not an object, which leaves manager
        // null; settings works the same way.
        ServerJsonObject managerObject = companyObject.optJSONObject("manager");
        this.manager = managerObject != null ? new CompanyManager(managerObject) : null;

        ServerJsonObject settingsObject = companyObject.optJSONObject("settings");
        this.settings = settingsObject != null ? new CompanySettings(settingsObject) : null;

        // optString returns an empty string for a missing key, which then fails JSON parsing and
        // yields an empty list or set.
        this.mapsJson = companyObject.optString("maps");
        this.permission = companyObject.optString("permission");
        this.features = companyObject.optString("features");

        // The raw strings must be assigned before these parses run, because the parsers read the
        // values passed to them.
        this.permissionSet = parsePermissions(permission);
        this.featureSet = parseFeatures(features);
        this.maps = parseMaps(mapsJson);
    }

    public Company() {
    }

    public String getMapsJson() {
        return mapsJson;
    }

    /**
     * Re-parsing keeps maps in step with the text; unparseable text replaces the list with an
     * empty one.
     */
    public void setMapsJson(String maps) {
        this.mapsJson = maps;
        this.maps = parseMaps(maps);
    }

    /**
     * Turns the maps JSON array into servers; any JSONException yields an empty list, so callers never
     * receive null from here.
     */
    private List<CompanyServer> parseMaps(String maps) {
        // A single bad element throws out of the loop and the whole result is empty, not partly
        // filled: for "[{...}, 3]" the 3 is not an object, so getJSONObject throws and no server
        // is kept.
        try {
            final JSONArray servers = new JSONArray(maps);

            List<CompanyServer> result = new ArrayList<>(servers.length());

            for (int i = 0; i < servers.length(); i++) {
                final JSONObject server = servers.getJSONObject(i);
                result.add(new CompanyServer(server));
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Tries the array form first and falls back to a dictionary. Each element goes through
     * toString, so ["read", 1] gives {"read", "1"}; duplicates collapse in the set.
     */
    private HashSet<String> parsePermissions(String permissions) {
        final HashSet<String> result = new HashSet<>();
        try {
            JSONArray permissionsObject = new JSONArray(permissions);

            for (int i = 0; i < permissionsObject.length(); i++) {
                result.add(permissionsObject.get(i).toString());
            }

            return result;
        } catch (JSONException ignored) {
            // Text that is not a JSON array, such as an object, is read here instead.
            return parsePermissionMap(permissions);
        }
    }

    /**
     * Text that is not a JSON array is logged and yields an empty set. Each element's text goes
     * through ChatFeature.findByKey, and equal results collapse to one entry.
     */
    private HashSet<ChatFeature> parseFeatures(String features) {
        final HashSet<ChatFeature> result = new HashSet<>();

        try {
            final JSONArray featuresObject = new JSONArray(features);
            for (int i = 0; i < featuresObject.length(); i++) {
                result.add(ChatFeature.findByKey(featuresObject.get(i).toString()));
            }
        } catch (JSONException e) {
            StashLogger.error(logTag, "exception", e);
        }
        return result;
    }

    // Private Methoden

    /**
     * Parses permissions given as a dictionary instead of an array; every value is added.
     */
    private HashSet<String> parsePermissionMap(String permissions) {
        final HashSet<String> result = new HashSet<>();
        try {
            final JSONObject permissionsObject = new JSONObject(permissions);
            final Iterator<String> iterator = permissionsObject.keys();

            while (iterator.hasNext()) {
                result.add(permissionsObject.getString(iterator.next()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null set exists only after the no-arg constructor or unparcelling a null permission. The
     * empty set returned then is new and is not stored, so additions to it are lost.
     */
    public HashSet<String> getPermissionSet() {
        return permissionSet != null ? permissionSet : new HashSet<String>();
    }

    /**
     * Der Permission String
     */
    public String getPermission() {
        return permission;
    }

    /**
     * Re-parses so permissionSet matches the new string.
     */
    public void setPermission(String permission) {
        this.permission = permission;
        this.permissionSet = parsePermissions(permission);
    }

    /**
     * Unlike getPermissionSet, this may return null, after the no-arg constructor or when features
     * was null in the parcel.
     */
    public HashSet<ChatFeature> getFeatureSet() {
        return featureSet;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
        this.featureSet = parseFeatures(features);
    }

    /**
     * Die maximale Anzahl der User im Server
     */
    public int getMaxUsers() {
        return maxUsers;
    }

    public void setSettings(CompanySettings companySetting) {
        this.settings = companySetting;
    }

    public long getUserCount() {
        return userCount;
    }

    public void setUserCount(long userCount) {
        this.userCount = userCount;
    }

    /**
     * Ob es Onlinezahlungen gibt
     */
    public boolean isOnlinePayment() {
        // Unboxes the byte; both -1 (unread) and 0 give false.
        return onlinePayment == 1;
    }

    public Byte getOnlinePayment() {
        return onlinePayment;
    }

    public void setOnlinePayment(Byte onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    /**
     * Ob es der Free Server ist
     */
    public boolean isFreemium() {
        return freemium == 1;
    }

    public Byte getFreemium() {
        return freemium;
    }

    public void setFreemium(Byte freemium) {
        this.freemium = freemium;
    }


    /**
     * Ob der User Mitglied ist
     */
    public boolean isMember() {
        return member == 1;
    }

    public Byte getMember() {
        return member;
    }

    public void setMember(Byte member) {
        this.member = member;
    }

    /**
     * Ob der User Admin ist
     */
    public boolean isAdmin() {
        return admin == 1;
    }

    public Byte getAdmin() {
        return admin;
    }

    public void setAdmin(Byte admin) {
        this.admin = admin;
    }

    /**
     * Welche Quota das Unternehmen hat
     */
    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    /**
     * Logo der Company
     */
    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * LogoURL, via der man an das Logo herankommt
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /**
     * Der Name der Company
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CompanyManager getManager() {
        return manager;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    /**
     * The fallback list is new and is not stored, so adding to it does not change this company.
     */
    public List<CompanyServer> getMaps() {
        return maps != null ? maps : new ArrayList<CompanyServer>();
    }

    public CompanySettings getSettings() {
        return settings;
    }

    /**
     * Field order must match Company(Parcel) exactly. The derived sets are not written; they are
     * rebuilt from permission and features when unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(this.maxUsers);
        dest.writeLong(this.userCount);
        dest.writeByte(this.onlinePayment);
        dest.writeByte(this.freemium);
        dest.writeByte(this.member);
        dest.writeByte(this.admin);
        dest.writeByte(this.readOnlyAdmin);
        dest.writeLong(this.quota);
        dest.writeString(this.logo);
        dest.writeString(this.logoUrl);
        dest.writeString(this.name);
        dest.writeString(this.domain);
        dest.writeString(this.provider);
        dest.writeInt(this.unreadMessages);
        // writeSerializable requires CompanyManager and CompanySettings to be Serializable, which
        // both declare.
        dest.writeSerializable(this.manager);
        dest.writeSerializable(this.settings);
        dest.writeList(this.maps);
        dest.writeString(this.mapsJson);
        dest.writeString(this.permission);
        dest.writeString(this.features);
    }

    protected Company(Parcel in) {
        super(in);

        this.maxUsers = in.readInt();
        this.userCount = in.readLong();
        this.onlinePayment = in.readByte();
        this.freemium = in.readByte();
        this.member = in.readByte();
        this.admin = in.readByte();
        this.readOnlyAdmin = in.readByte();
        this.quota = in.readLong();
        this.logo = in.readString();
        this.logoUrl = in.readString();
        this.name = in.readString();
        this.domain = in.readString();
        this.provider = in.readString();
        this.unreadMessages = in.readInt();
        this.manager = (CompanyManager) in.readSerializable();
        this.settings = (CompanySettings) in.readSerializable();
        // readList appends into the given list, so a fresh list has to exist first.
        this.maps = new ArrayList<>();
        in.readList(this.maps, CompanyServer.class.getClassLoader());
        this.mapsJson = in.readString();
        this.permission = in.readString();
        this.features = in.readString();
        // A null string gives a null set; getPermissionSet hides this with an empty set, but
        // getFeatureSet does not.
        this.permissionSet = permission != null ? parsePermissions(permission) : null;
        this.featureSet = features != null ? parseFeatures(features) : null;
    }

    /**
     * Copies through a parcel, so the copy shares no mutable state with this one.
     */
    @Override
    public Company copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound to read the fields back from
        // the start.
        parcel.setDataPosition(0);
        Company copy = new Company(parcel);
        // The copy has already read every field, so the parcel can go back to the pool.
        parcel.recycle();
        return copy;
    }

    @Override
    public boolean isChanged(Company newObject) {
        // A null comparison target counts as no change; otherwise the first difference found
        // returns true at once.
        if (newObject == null) return false;

        if (modelId != newObject.modelId) return true;
        if (maxUsers != newObject.maxUsers) return true;
        if (userCount != newObject.userCount) return true;
        if (!onlinePayment.equals(newObject.onlinePayment)) return true;
        if (!freemium.equals(newObject.freemium)) return true;
        if (!member.equals(newObject.member)) return true;
        if (!admin.equals(newObject.admin)) return true;
        if (quota != newObject.quota) return true;
        if (logo != null ? !logo.equals(newObject.logo) : newObject.logo != null) return true;
        if (logoUrl != null ? !logoUrl.equals(newObject.logoUrl) : newObject.logoUrl != null)
            return true;
        if (name != null ? !name.equals(newObject.name) : newObject.name != null) return true;
        // Managers are compared only by user id.
        if (manager != null && newObject.manager != null) {
            if (manager.getUserId() != newObject.manager.getUserId()) return true;
        } else if (newObject.manager != null) return true;
        // When both have settings, CompanySettings.isChanged decides; otherwise this is a change
        // only if exactly one side is null.
        if (settings != null && newObject.settings != null) {
            if (settings.isChanged(newObject.settings)) return true;
        } else if (settings != newObject.settings) return true;

        // A null permission or features matches only a null value on the other object.
        if (permission != null ? !permission.equals(newObject.permission) : newObject.permission != null)
            return true;
        if (features != null ? !features.equals(newObject.features) : newObject.features != null)
            return true;

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        // Accepts subclasses too. Equality uses only the id, so two instances with different names
        // but the same id are equal; isChanged is the field-level check.
        if (!Company.class.isAssignableFrom(obj.getClass())) return false;
        final Company other = (Company) obj;
        if (this.modelId != other.modelId) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // For id 5 the hash is 71 * 7 + 5 = 502. The int cast keeps the low 32 bits, so ids that
        // differ by a multiple of 2^32 share a hash.
        int hash = 7;
        hash = 71 * hash + (int) this.modelId;
        return hash;
    }

    /**
     * Android finds this field by name when unparcelling; it delegates to CompanyCreator.
     */
    public static final Parcelable.Creator<Company> CREATOR = new CompanyCreator();
}
