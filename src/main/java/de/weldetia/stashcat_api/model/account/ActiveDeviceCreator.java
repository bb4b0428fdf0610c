/*
 * Lets Android rebuild ActiveDevice instances from a Parcel and allocate typed arrays of them.
 */
package de.weldetia.stashcat_api.model.account;

import android.os.Parcel;
import android.os.Parcelable;

final class ActiveDeviceCreator implements Parcelable.Creator<ActiveDevice> {
    @Override
    public ActiveDevice createFromParcel(Parcel parcel) {
        return new ActiveDevice(parcel);
    }

    @Override
    public ActiveDevice[] newArray(int i) {
        return new ActiveDevice[i];
    }
}
