package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for MembershipRequestChild; createFromParcel hands the parcel to the MembershipRequestChild constructor.
 */
final class MembershipRequestChildCreator implements Parcelable.Creator<MembershipRequestChild> {

    @Override
    public MembershipRequestChild createFromParcel(Parcel in) {
        // MembershipRequestChild's constructor does the reading, so its order must match what
        // MembershipRequestChild writes to the parcel.
        return new MembershipRequestChild(in);
    }

    @Override
    public MembershipRequestChild[] newArray(int size) {
        return new MembershipRequestChild[size];
    }
}
