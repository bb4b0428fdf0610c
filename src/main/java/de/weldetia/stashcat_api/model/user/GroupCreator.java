package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Group; createFromParcel hands the parcel to the Group constructor.
 */
final class GroupCreator implements Parcelable.Creator<Group> {

    @Override
    public Group createFromParcel(Parcel in) {
        // Group's constructor does the reading, so its order must match Group's writeToParcel.
        return new Group(in);
    }

    @Override
    public Group[] newArray(int size) {
        return new Group[size];
    }
}
