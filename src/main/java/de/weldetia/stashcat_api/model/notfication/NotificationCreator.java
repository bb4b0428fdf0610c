package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Notification; createFromParcel hands the parcel to the Notification constructor.
 */
final class NotificationCreator implements Parcelable.Creator<Notification> {

    @Override
    public Notification createFromParcel(Parcel in) {
        // The Notification constructor does the reading, so its order must match Notification's
        // writeToParcel.
        return new Notification(in);
    }

    @Override
    public Notification[] newArray(int size) {
        return new Notification[size];
    }
}
