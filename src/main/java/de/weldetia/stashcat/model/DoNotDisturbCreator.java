/*
 * Rebuilds DoNotDisturb objects from a Parcel by handing the parcel to the DoNotDisturb
 * constructor, and makes typed arrays for the Parcelable framework.
 */
package de.weldetia.stashcat.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DoNotDisturbCreator implements Parcelable.Creator<DoNotDisturb> {

    @Override
    public DoNotDisturb createFromParcel(Parcel source) {
        return new DoNotDisturb(source);
    }

    @Override
    public DoNotDisturb[] newArray(int size) {
        return new DoNotDisturb[size];
    }
}
