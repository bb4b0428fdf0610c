/*
 * Android Parcelable factory for KeySyncRequestLocation: it rebuilds one instance from a parcel
 * through its Parcel constructor and allocates typed arrays of the requested size.
 */
package de.weldetia.stashcat_api.model.socket;

import android.os.Parcel;
import android.os.Parcelable;

final class KeySyncRequestLocationCreator implements Parcelable.Creator<KeySyncRequestLocation> {
    @Override
    public KeySyncRequestLocation createFromParcel(Parcel source) {
        return new KeySyncRequestLocation(source);
    }

    @Override
    public KeySyncRequestLocation[] newArray(int size) {
        return new KeySyncRequestLocation[size];
    }
}
