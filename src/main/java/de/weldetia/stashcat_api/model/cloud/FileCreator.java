/*
 * Rebuilds File objects through File's Parcel constructor and allocates File arrays when Android
 * unparcels them.
 */
package de.weldetia.stashcat_api.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

final class FileCreator implements Parcelable.Creator<File> {

    @Override
    public File createFromParcel(Parcel in) {
        return new File(in);
    }

    @Override
    public File[] newArray(int size) {
        return new File[size];
    }
}
