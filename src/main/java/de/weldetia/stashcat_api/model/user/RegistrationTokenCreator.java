package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for RegistrationToken; createFromParcel hands the parcel to the RegistrationToken constructor.
 */
final class RegistrationTokenCreator implements Parcelable.Creator<RegistrationToken> {

    @Override
    public RegistrationToken createFromParcel(Parcel in) {
        // RegistrationToken's constructor does the reading, so its field order must match
        // RegistrationToken's writeToParcel.
        return new RegistrationToken(in);
    }

    @Override
    public RegistrationToken[] newArray(int size) {
        return new RegistrationToken[size];
    }
}
