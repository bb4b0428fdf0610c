/*
 * Wraps the Message whose sender is shown in the message info list. Because MESSAGE_SENDER has
 * type id 0, this row sorts before rows of every other type. Identity, change detection and
 * tie-breaking come from the Message, whose state crosses a Parcel after the base fields.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.messages.Message;

public class MessageSenderModel extends MessageInfoBaseModel {

    public static final Parcelable.Creator<MessageSenderModel> CREATOR = new MessageSenderModelCreator();
    private Message message;

    /**
     * Konstruktor
     * @param message Nachricht die angezeigt wird.
     */
    public MessageSenderModel(Message message, long sortTime) {
        // modelId is message.hashCode() * 10, since MESSAGE_SENDER adds 0.
        super(ItemType.MESSAGE_SENDER, message.hashCode(), sortTime);
        this.message = message;
    }

    MessageSenderModel(Parcel in) {
        super(in);
        // This read must follow super(in), matching the order in writeToParcel.
        this.message = in.readParcelable(Message.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(message, flags);
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public MessageInfoBaseModel copy() {
        // The copy shares the same Message object with the original.
        return new MessageSenderModel(message, sortTime);
    }

    @Override
    public boolean isChanged(MessageInfoBaseModel baseModel) {
        // A model of another class is reported as unchanged.
        if (!MessageSenderModel.class.isAssignableFrom(baseModel.getClass())) return false;
        return message.isChanged(((MessageSenderModel) baseModel).message);
    }

    @Override
    public int compareTo(Object o) {
        int sort = super.compareTo(o);
        if (sort != 0) return sort;
        MessageSenderModel messageSenderModel = (MessageSenderModel) o;
        // This is reached only when item type and sort time tie.
        return message.compareTo(messageSenderModel.message);
    }

    @Override
    public boolean equals(Object o) {
        if (!MessageSenderModel.class.isAssignableFrom(o.getClass())) return false;
        MessageSenderModel messageSenderModel = (MessageSenderModel) o;
        // Equality compares modelId alone, consistent with hashCode.
        return modelId == messageSenderModel.getId();
    }
}
