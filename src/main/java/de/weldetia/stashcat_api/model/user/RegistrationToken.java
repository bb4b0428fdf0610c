/*
 * Models a registration token with owner, company, timing, usage counters, key, deletion flag and
 * an attached role, built from server JSON or from an Android parcel. Copies are made by writing
 * to a parcel and reading it back, so the Parcel constructor must read exactly the order
 * writeToParcel writes. Tokens sort with the newest time first, and equality uses the id and the
 * company id.
 */
package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationToken extends ChangeableBaseModel<RegistrationToken> implements Comparable {

    private long companyId;
    private long userId;
    private long time;
    private long expiry;
    private long lastUsage;
    private int count;
    private int usage;
    private String key;
    private Role role;
    private byte deleted;

    public RegistrationToken(JSONObject obj) {
        // A null object leaves every field at its Java default: zeros, a null key and a null role.
        if (obj != null) {
            super.modelId = obj.optLong("id", -1L);
            companyId = obj.optLong("company_id", -1L);
            userId = obj.optLong("user_id", -1L);
            time = obj.optLong("time", -1L);
            expiry = obj.optLong("expiry", -1L);
            lastUsage = obj.optLong("last_usage", -1L);
            count = obj.optInt("count", -1);
            usage = obj.optInt("usage", -1);
            key = obj.optString("key", "");
            try {
                // Tri-state: 1 means deleted, 0 means not deleted, and -1 means the key is missing
                // or not a boolean, since getBoolean throws in that case.
                deleted = (byte) (obj.getBoolean("deleted") ? 1 : 0);
            } catch (JSONException e) {
                deleted = -1;
            }

            JSONObject jsonRole = obj.optJSONObject("role");
            // A Role is built even when the role key is absent, and that Role then keeps its
            // defaults.
            role = new Role(jsonRole);
        }
    }

    private RegistrationToken() {
    }

    RegistrationToken(Parcel in) {
        super(in);
        this.companyId = in.readLong();
        this.userId = in.readLong();
        this.time = in.readLong();
        this.expiry = in.readLong();
        this.lastUsage = in.readLong();
        this.count = in.readInt();
        this.usage = in.readInt();
        this.key = in.readString();
        this.deleted = in.readByte();
        // The role is read last, matching writeToParcel, using Role's class loader so that its
        // creator can be found.
        this.role = in.readParcelable(Role.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.companyId);
        dest.writeLong(this.userId);
        dest.writeLong(this.time);
        dest.writeLong(this.expiry);
        dest.writeLong(this.lastUsage);
        dest.writeInt(this.count);
        dest.writeInt(this.usage);
        dest.writeString(this.key);
        dest.writeByte(this.deleted);
        dest.writeParcelable(this.role, 0);
    }

    public static final Parcelable.Creator<RegistrationToken> CREATOR = new RegistrationTokenCreator();

    @Override
    public long getId() {
        return super.getId();
    }

    /**
     * Copies through a parcel, so the copy shares no mutable state with this one.
     */
    @Override
    public RegistrationToken copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        // Rewinds to the start so the constructor reads what was just written, and recycling
        // afterwards returns the parcel to its pool.
        parcel.setDataPosition(0);
        RegistrationToken copy = new RegistrationToken(parcel);
        parcel.recycle();
        return copy;
    }

    @Override
    public boolean isChanged(RegistrationToken object) {
        // Reports no change against any other token.
        return false;
    }

    @Override
    public int compareTo(Object o) {
        if (!RegistrationToken.class.isAssignableFrom(o.getClass()))
            return 1;

        RegistrationToken company = (RegistrationToken) o;

        // Orders by descending time. For example, this.time 200 against 100 returns -1, so the
        // newer token sorts first, and a non-token argument returns 1.
        if (company.time < this.time) {
            return -1;
        } else if (company.time == this.time) {
            return 0;
        }

        return 1;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!RegistrationToken.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        final RegistrationToken other = (RegistrationToken) o;
        if (this.modelId != other.modelId) {
            return false;
        }
        return this.companyId == other.companyId;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + (int) (this.modelId);
        // Combines the id and the company id, the two fields that equals compares, so equal tokens
        // give equal hashes.
        hash = 79 * hash * (int) (this.companyId);
        return hash;
    }

    public long getCompanyId() {
        return companyId;
    }

    public long getTime() {
        return time;
    }

    public long getExpiry() {
        return expiry;
    }

    public long getLastUsage() {
        return lastUsage;
    }

    public int getCount() {
        return count;
    }

    public int getUsage() {
        return usage;
    }

    public String getKey() {
        return key;
    }

    public Role getRole() {
        return role;
    }
}
