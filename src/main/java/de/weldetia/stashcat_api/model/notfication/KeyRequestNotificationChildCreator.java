package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for KeyRequestNotificationChild; createFromParcel hands the parcel to the KeyRequestNotificationChild constructor.
 */
final class KeyRequestNotificationChildCreator implements Parcelable.Creator<KeyRequestNotificationChild> {

    @Override
    public KeyRequestNotificationChild createFromParcel(Parcel in) {
        // KeyRequestNotificationChild's constructor does the reading, so its field order must
        // match that class's writeToParcel exactly.
        return new KeyRequestNotificationChild(in);
    }

    @Override
    public KeyRequestNotificationChild[] newArray(int size) {
        return new KeyRequestNotificationChild[size];
    }
}
