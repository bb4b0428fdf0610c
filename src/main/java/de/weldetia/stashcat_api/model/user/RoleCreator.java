package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Role; createFromParcel hands the parcel to the Role constructor.
 */
final class RoleCreator implements Parcelable.Creator<Role> {

    @Override
    public Role createFromParcel(Parcel in) {
        // Role's constructor does the reading, so its order must match Role's writeToParcel.
        return new Role(in);
    }

    @Override
    public Role[] newArray(int size) {
        return new Role[size];
    }
}
