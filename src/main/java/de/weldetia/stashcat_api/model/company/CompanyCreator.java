/*
 * Recreates Company objects from a Parcel through its protected parcel constructor, and allocates
 * Company arrays for Android's Parcelable machinery.
 */
package de.weldetia.stashcat_api.model.company;

import android.os.Parcel;
import android.os.Parcelable;

final class CompanyCreator implements Parcelable.Creator<Company> {
    @Override
    public Company createFromParcel(Parcel source) {
        return new Company(source);
    }

    @Override
    public Company[] newArray(int size) {
        return new Company[size];
    }
}
