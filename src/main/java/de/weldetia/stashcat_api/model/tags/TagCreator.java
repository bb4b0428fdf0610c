/*
 * Android Parcelable factory for Tag that rebuilds instances through Tag's protected Parcel
 * constructor, which is reachable from the same package, and allocates arrays of the given size.
 */
package de.weldetia.stashcat_api.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

final class TagCreator implements Parcelable.Creator {
    @Override
    public Tag createFromParcel(Parcel source) {
        return new Tag(source);
    }

    @Override
    public Object[] newArray(int size) {
        return new Object[size];
    }
}
