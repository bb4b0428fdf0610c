/*
 * Rebuilds User objects from a Parcel by handing the parcel to the User parcel constructor;
 * User.CREATOR holds an instance.
 */
package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates {@link User} objects from a parcel
 */

final class UserCreator implements Parcelable.Creator
{
    @Override
    public User createFromParcel(Parcel source)
    {
        return new User( source );
    }

    @Override
    public Object[] newArray(int size)
    {
        return new Object[0];
    }
}
