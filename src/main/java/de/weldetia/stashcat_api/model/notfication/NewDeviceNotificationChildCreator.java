package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for NewDeviceNotificationChild; createFromParcel hands the parcel to the NewDeviceNotificationChild constructor.
 */
final class NewDeviceNotificationChildCreator implements Parcelable.Creator<NewDeviceNotificationChild> {

    @Override
    public NewDeviceNotificationChild createFromParcel(Parcel in) {
        // NewDeviceNotificationChild's constructor does the reading, so its field order must match
        // that class's writeToParcel exactly.
        return new NewDeviceNotificationChild(in);
    }

    @Override
    public NewDeviceNotificationChild[] newArray(int size) {
        return new NewDeviceNotificationChild[size];
    }
}
