/*
 * Rebuilds Location objects from a Parcel by handing the parcel to the Location parcel
 * constructor, as a Parcelable.Creator.
 */
package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates {@link Location} objects from a parcel
 */

final class LocationCreator implements Parcelable.Creator
{
    @Override
    public Location createFromParcel(Parcel source)
    {
        return new Location( source );
    }

    @Override
    public Object[] newArray(int size)
    {
        return new Object[0];
    }
}
