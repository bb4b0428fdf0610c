/*
 * Rebuilds RoleUIModel instances from a Parcel through its package-private parcel constructor, and
 * makes typed arrays for the Parcelable framework.
 */
package de.weldetia.stashcat.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RoleUIModelCreator implements Parcelable.Creator<RoleUIModel> {
    @Override
    public RoleUIModel createFromParcel(Parcel parcel) {
        return new RoleUIModel(parcel);
    }

    @Override
    public RoleUIModel[] newArray(int size) {
        return new RoleUIModel[size];
    }
}
