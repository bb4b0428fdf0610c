/*
 * Serves as the CREATOR of MessageInfoButtonRowModel, delegating reconstruction to its Parcel
 * constructor and allocating typed arrays of the requested size.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageInfoButtonRowModelCreator implements Parcelable.Creator<MessageInfoButtonRowModel> {

    @Override
    public MessageInfoButtonRowModel createFromParcel(Parcel in) {
        return new MessageInfoButtonRowModel(in);
    }

    @Override
    public MessageInfoButtonRowModel[] newArray(int size) {
        return new MessageInfoButtonRowModel[size];
    }
}
