/*
 * Models a company role with a name, company id, time, global and editable flags and a list of
 * permission strings, built from server JSON or an Android parcel. Unset values use sentinels:
 * "unknown" for the name and -1 elsewhere. Copying goes through a parcel, so the Parcel
 * constructor must read the fields in the order writeToParcel writes them.
 */
package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Role extends ChangeableBaseModel<Role> implements Comparable {
    private static final String TAG = Role.class.getSimpleName();
    private String name = "unknown";
    private long companyId = -1;
    /**
     * Global and editable are tri-state: 1 true, 0 false, -1 unknown. They start at -1 and are
     * only ever assigned bytes, so unboxing them in writeToParcel never meets null.
     */
    private Byte global = -1;
    private Byte editable = -1;
    private long time = -1;

    private List<String> permissions = new ArrayList<>();

    private Role() {
    }

    Role(Parcel in) {
        super(in);
        this.name = in.readString();
        this.companyId = in.readLong();
        this.time = in.readLong();
        this.global = in.readByte();
        this.editable = in.readByte();
        // readList appends into the list that the field initializer already created, which is why
        // permissions is not reassigned here.
        in.readList(permissions, String.class.getClassLoader());
    }

    public Role(JSONObject obj) {
        if (obj != null) {
            super.modelId = obj.optLong("id", -1L);
            name = obj.optString("name", "unknown");
            companyId = obj.optLong("company_id", -1L);
            time = obj.optLong("time", -1L);
            try {
                // getBoolean throws when the key is missing or not a boolean, which leaves the
                // flag at -1.
                global = (byte) (obj.getBoolean("global") ? 1 : 0);
            } catch (JSONException e) {
                global = -1;
            }
            try {
                editable = (byte) (obj.getBoolean("editable") ? 1 : 0);
            } catch (JSONException e) {
                editable = -1;
            }
            permissions = parsePermissions(obj.optJSONArray("permissions"));
        }
    }

    /**
     * Each element is stored through toString, so numbers become their text. A null array yields
     * an empty list, and an exception stops parsing but keeps the entries read so far.
     */
    private List<String> parsePermissions(JSONArray jsonArray) {
        if (jsonArray == null) {
            return new ArrayList<>();
        }
        List<String> permissions = new ArrayList<>(jsonArray.length());
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                String p = jsonArray.get(i).toString();
                permissions.add(p);
            }
        } catch (JSONException e) {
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

        // Sorts by name, case-sensitively, and a non-role argument returns 1.
        return name.compareTo(role.name);
    }

    /**
     * Copies through a parcel, so the copy shares no mutable state with this one.
     */
    @Override
    public Role copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Role copy = new Role(parcel);
        parcel.recycle();
        return copy;
    }

    @Override
    public boolean isChanged(Role object) {
        // Reports every comparison as changed.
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
        return this.companyId == other.companyId;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Mixes the id and then the company id, matching equals. For example, id 1 and company 2
        // give (65*7+1)*91+2 = 41498.
        hash = 65 * hash + (int) (this.modelId);
        hash = 91 * hash + (int) (this.companyId);
        return hash;
    }

}
