/*
 * Wraps a Message for the list row that holds buttons. The row is placed by the BUTTON_ROW type
 * and a given sort time, with ties broken by the Message's own ordering. Identity comes from the
 * message's hash at construction time, while change detection and Parcel transfer delegate to the
 * Message.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.messages.Message;

/**
 * Model die in der RecyclerView des MessageInfoScreen
 * eine ViewHolder auslöst, welcher Buttons enthält
 */
public class MessageInfoButtonRowModel extends MessageInfoBaseModel {

    public static final Parcelable.Creator<MessageInfoButtonRowModel> CREATOR = new MessageInfoButtonRowModelCreator();
    private Message message;

    /**
     * Konstruktor
     *
     * @param message  Nachricht, die angezeigt wird.
     */
    public MessageInfoButtonRowModel(Message message, long sortTime) {
        // The message's hash is taken once, here; a null message throws.
        super(ItemType.BUTTON_ROW, message.hashCode(), sortTime);
        this.message = message;
    }

    MessageInfoButtonRowModel(Parcel in) {
        super(in);
        // The Message class loader is passed so the nested Parcelable can be instantiated; this
        // read follows super(in) to mirror writeToParcel.
        this.message = in.readParcelable(Message.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(message, flags);
    }

    public void setMessage(Message message) {
        // This replaces the message without touching modelId, which keeps the hash of the message
        // given to the constructor.
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    @Override
    public MessageInfoBaseModel copy() {
        // The copy holds the same Message instance rather than a duplicate.
        return new MessageInfoButtonRowModel(message, sortTime);
    }

    @Override
    public boolean isChanged(MessageInfoBaseModel baseModel) {
        // Against a model of another class, this reports no change.
        if (!MessageInfoButtonRowModel.class.isAssignableFrom(baseModel.getClass())) return false;
        return message.isChanged(((MessageInfoButtonRowModel) baseModel).message);
    }

    @Override
    public int compareTo(Object o) {
        int sort = super.compareTo(o);
        if (sort != 0) return sort;
        MessageInfoButtonRowModel buttonRowModel = (MessageInfoButtonRowModel) o;
        // This is used only when item type and sort time tie.
        return message.compareTo(buttonRowModel.message);
    }

    @Override
    public boolean equals(Object o) {
        if (!MessageInfoButtonRowModel.class.isAssignableFrom(o.getClass())) return false;
        MessageInfoButtonRowModel buttonRowModel = (MessageInfoButtonRowModel) o;
        // Equality uses only modelId, so rows built from messages with equal hashes are equal.
        return modelId == buttonRowModel.getId();
    }
}
