/*
 * Rebuilds HeaderModel instances from a Parcel through the protected Parcel constructor and
 * allocates typed arrays for the CREATOR field.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

final class HeaderModelCreator implements Parcelable.Creator<HeaderModel> {

    @Override
    public HeaderModel createFromParcel(Parcel in) {
        return new HeaderModel(in);
    }

    @Override
    public HeaderModel[] newArray(int size) {
        return new HeaderModel[size];
    }
}
