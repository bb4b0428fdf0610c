/*
 * CREATOR for MessageSenderModel: builds each instance from a Parcel through the package-private
 * constructor and allocates typed arrays.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageSenderModelCreator implements Parcelable.Creator<MessageSenderModel> {

    @Override
    public MessageSenderModel createFromParcel(Parcel in) {
        return new MessageSenderModel(in);
    }

    @Override
    public MessageSenderModel[] newArray(int size) {
        return new MessageSenderModel[size];
    }
}
