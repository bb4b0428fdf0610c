/*
 * Rebuilds MainListChat objects from a parcel through its parcel constructor and creates typed
 * arrays for unmarshalling.
 */
package de.weldetia.stashcat.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MainListChatCreator implements Parcelable.Creator<MainListChat> {
    @Override
    public MainListChat createFromParcel(Parcel parcel) {
        return new MainListChat(parcel);
    }

    @Override
    public MainListChat[] newArray(int size) {
        return new MainListChat[size];
    }
}
