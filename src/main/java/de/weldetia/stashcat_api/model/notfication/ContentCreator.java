package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Content; createFromParcel hands the parcel to the Content constructor.
 */
final class ContentCreator implements Parcelable.Creator<Content> {

    @Override
    public Content createFromParcel(Parcel in) {
        // The Content constructor reads the parcel, so its read order must match what Content
        // writes.
        return new Content(in);
    }

    @Override
    public Content[] newArray(int size) {
        return new Content[size];
    }
}
