package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for UnknownNotificationChild; createFromParcel hands the parcel to the UnknownNotificationChild constructor.
 */
final class UnknownNotificationChildCreator implements Parcelable.Creator<UnknownNotificationChild> {

    @Override
    public UnknownNotificationChild createFromParcel(Parcel in) {
        // UnknownNotificationChild's constructor does the reading, so its field order must match
        // that class's writeToParcel exactly.
        return new UnknownNotificationChild(in);
    }

    @Override
    public UnknownNotificationChild[] newArray(int size) {
        return new UnknownNotificationChild[size];
    }
}
