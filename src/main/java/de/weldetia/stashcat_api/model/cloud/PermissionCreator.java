package de.weldetia.stashcat_api.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Permission; createFromParcel hands the parcel to the Permission constructor.
 */
final class PermissionCreator implements Parcelable.Creator<Permission> {

    @Override
    public Permission createFromParcel(Parcel in) {
        // Builds the cloud Permission, not the enum of that name; its parcel constructor must read
        // in writeToParcel order.
        return new Permission(in);
    }

    @Override
    public Permission[] newArray(int size) {
        return new Permission[size];
    }
}
