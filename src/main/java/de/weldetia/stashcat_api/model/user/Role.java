package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.jalvirio.stashcat.stashlog.StashLogger;
import i.c.a_2;
import i.c.b_2;
import i.c.d_2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Role extends ChangeableBaseModel<Role> implements Comparable {
    private static final String TAG = Role.class.getSimpleName();
    /**
     * The defaults mark unknown values: "unknown" for the name, -1 for ids, time and the flags.
     */
    private String name = "unknown";
    private long companyId = -1;
    private Byte global = -1;
    private Byte editable = -1;
    private long time = -1;

    private List<String> permissions = new ArrayList<>();

    private Role() {
    }

    /**
     * Order must match writeToParcel; permissions are appended to the list already initialised.
     */
    private Role(Parcel in) {
        super(in);
        this.name = in.readString();
        this.companyId = in.readLong();
        this.time = in.readLong();
        this.global = in.readByte();
        this.editable = in.readByte();
        in.readList(permissions, String.class.getClassLoader());
    }

    public Role(d_2 obj) {
        if (obj != null) {
            super.modelId = obj.a("id", -1L);
            name = obj.a("name", "unknown");
            companyId = obj.a("company_id", -1L);
            time = obj.a("time", -1L);
            try {
                // global and editable are 1 or 0 when present and -1 when missing or unreadable.
                global = (byte) (obj.d("global") ? 1 : 0);
            } catch (b_2 e) {
                global = -1;
            }
            try {
                editable = (byte) (obj.d("editable") ? 1 : 0);
            } catch (b_2 e) {
                editable = -1;
            }
            permissions = parsePermissions(obj.q("permissions"));
        }
    }

    /**
     * Elements are stored via toString; a read error stops the loop and keeps the permissions
     * parsed so far.
     */
    private List<String> parsePermissions(a_2 jsonArray) {
        List<String> permissions = new ArrayList<>(jsonArray.b());
        try {
            for (int i = 0; i < jsonArray.b(); ++i) {
                String p = jsonArray.get(i).toString();
                permissions.add(p);
            }
        } catch (b_2 e) {
            StashLogger.error(TAG, "exception", e);
        }
        return permissions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeLong(this.companyId);
        dest.writeLong(this.time);
        dest.writeByte(this.global);
        dest.writeByte(this.editable);
        dest.writeList(this.permissions);
    }

    public static final Parcelable.Creator<Role> CREATOR = new RoleCreator();

    @Override
    public long getId() {
        return super.modelId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        if (!Role.class.isAssignableFrom(o.getClass()))
            return 1;

        Role role = (Role) o;

        // Sorts by exact name, case-sensitive, unlike Group's ordering.
        return name.compareTo(role.name);
    }

    @Override
    public boolean isChanged(Role object) {
        // Always reports a change, so any comparison treats the role as updated.
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (!Role.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Role other = (Role) o;
        if (this.modelId != other.modelId) {
            return false;
        }
        // Two roles are equal when both id and company id match; hashCode uses the same two
        // fields.
        return this.companyId == other.companyId;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 65 * hash + (int) (this.modelId);
        hash = 91 * hash + (int) (this.companyId);
        return hash;
    }

}
