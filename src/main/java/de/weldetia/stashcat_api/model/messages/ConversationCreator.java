package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Conversation; createFromParcel hands the parcel to the Conversation constructor.
 */
final class ConversationCreator implements Parcelable.Creator<Conversation> {

    @Override
    public Conversation createFromParcel(Parcel in) {
        // The Conversation constructor must read fields in the order Conversation writes them,
        // since a Parcel stores no field names.
        return new Conversation(in);
    }

    @Override
    public Conversation[] newArray(int size) {
        return new Conversation[size];
    }
}
