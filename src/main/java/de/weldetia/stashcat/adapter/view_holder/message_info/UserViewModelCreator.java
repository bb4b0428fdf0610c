/*
 * CREATOR for UserViewModel that rebuilds instances via the Parcel constructor and allocates typed
 * arrays.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

final class UserViewModelCreator implements Parcelable.Creator<UserViewModel> {

    @Override
    public UserViewModel createFromParcel(Parcel in) {
        return new UserViewModel(in);
    }

    @Override
    public UserViewModel[] newArray(int size) {
        return new UserViewModel[size];
    }
}
