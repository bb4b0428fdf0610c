/*
 * Wraps a permission flag string and answers the read, delete and share checks by looking for
 * single letters in it. That string is the only state written to and read back from a Parcel.
 */
package de.weldetia.stashcat_api.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Permission implements Parcelable, Serializable {

    public static final Creator<Permission> CREATOR = new PermissionCreator();
    private String flags;

    public Permission(String flags) {
        this.flags = flags;
    }

    public String getFlags() {
        return flags;
    }

    public boolean canRead() {
        // The letter may sit anywhere in the string, so "rds" passes all three checks.
        return flags.contains("r");
    }

    public boolean canDelete() {
        return flags.contains("d");
    }

    public boolean canShare() {
        return flags.contains("s");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flags);
    }

    protected Permission(Parcel in) {
        // Reads the single string that writeToParcel wrote, so the two must stay in step.
        flags = in.readString();
    }
}
