/*
 * Rebuilds MemberShip objects from a Parcel through MemberShip's Parcel constructor, and allocates
 * MemberShip arrays for Android unparcelling.
 */
package de.weldetia.stashcat_api.model.channel;

import android.os.Parcel;
import android.os.Parcelable;

final class MemberShipCreator implements Parcelable.Creator<MemberShip> {

    @Override
    public MemberShip createFromParcel(Parcel in) {
        return new MemberShip(in);
    }

    @Override
    public MemberShip[] newArray(int size) {
        return new MemberShip[size];
    }
}
