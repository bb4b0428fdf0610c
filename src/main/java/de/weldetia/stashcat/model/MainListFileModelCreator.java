/*
 * Rebuilds MainListFileModel instances from a Parcel through its package-private parcel
 * constructor, and makes typed arrays for the Parcelable framework.
 */
package de.weldetia.stashcat.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MainListFileModelCreator implements Parcelable.Creator<MainListFileModel> {
    @Override
    public MainListFileModel createFromParcel(Parcel source) {
        return new MainListFileModel(source);
    }

    @Override
    public MainListFileModel[] newArray(int size) {
        return new MainListFileModel[size];
    }
}
