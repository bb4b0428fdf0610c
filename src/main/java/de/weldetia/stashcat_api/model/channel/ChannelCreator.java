package de.weldetia.stashcat_api.model.channel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Channel; createFromParcel hands the parcel to the Channel constructor.
 */
final class ChannelCreator implements Parcelable.Creator<Channel> {

    @Override
    public Channel createFromParcel(Parcel in) {
        // Channel(Parcel) must read fields in the same order Channel.writeToParcel writes them.
        return new Channel(in);
    }

    @Override
    public Channel[] newArray(int size) {
        return new Channel[size];
    }
}
