package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for InviteNotificationChild; createFromParcel hands the parcel to the InviteNotificationChild constructor.
 */
final class InviteNotificationChildCreator implements Parcelable.Creator<InviteNotificationChild> {

    @Override
    public InviteNotificationChild createFromParcel(Parcel in) {
        // InviteNotificationChild's constructor does the reading, so its field order must match
        // InviteNotificationChild's writeToParcel exactly.
        return new InviteNotificationChild(in);
    }

    @Override
    public InviteNotificationChild[] newArray(int size) {
        return new InviteNotificationChild[size];
    }
}
