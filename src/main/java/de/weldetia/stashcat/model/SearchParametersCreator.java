/*
 * Rebuilds SearchParameters instances from a Parcel through its protected parcel constructor, and
 * makes typed arrays for the Parcelable framework.
 */
package de.weldetia.stashcat.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SearchParametersCreator implements Parcelable.Creator<SearchParameters> {
    @Override
    public SearchParameters createFromParcel(Parcel in) {
        return new SearchParameters(in);
    }

    @Override
    public SearchParameters[] newArray(int size) {
        return new SearchParameters[size];
    }
}
