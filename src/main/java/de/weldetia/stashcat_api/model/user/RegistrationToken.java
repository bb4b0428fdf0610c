package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import i.c.b_2;
import i.c.d_2;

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

    /**
     * With a null object every field keeps its Java default (0, null) rather than the -1
     * sentinels.
     */
    public RegistrationToken(d_2 obj) {
        if (obj != null) {
            super.modelId = obj.a("id", -1L);
            companyId = obj.a("company_id", -1L);
            userId = obj.a("user_id", -1L);
            time = obj.a("time", -1L);
            expiry = obj.a("expiry", -1L);
            lastUsage = obj.a("last_usage", -1L);
            count = obj.a("count", -1);
            usage = obj.a("usage", -1);
            key = obj.a("key", "");
            try {
                // deleted is 1 or 0 when the flag is present and -1 when it is missing.
                deleted = (byte) (obj.d("deleted") ? 1 : 0);
            } catch (b_2 e) {
                deleted = -1;
            }

            d_2 jsonRole = obj.r("role");
            // A Role is built even when "role" is absent; Role accepts a null object.
            role = new Role(jsonRole);
        }
    }

    private RegistrationToken() {
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    private RegistrationToken(Parcel in) {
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

    @Override
    public boolean isChanged(RegistrationToken object) {
        return false;
    }

    @Override
    public int compareTo(Object o) {
        if (!RegistrationToken.class.isAssignableFrom(o.getClass()))
            return 1;

        RegistrationToken company = (RegistrationToken) o;

        // A newer time sorts first (descending); a non-token argument sorts after.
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
        // This multiplies rather than adds, so a companyId of 0 makes every hash 0.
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
