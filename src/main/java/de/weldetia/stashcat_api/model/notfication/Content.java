/*
 * Holds the content of an invitation: the chat it concerns, the users involved, a time, a text and
 * an invitation status. Instances come from server JSON, from a Parcel or from copy(). The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, after the base state,
 * with an entity tag placed before the chat so the reader can pick a class loader. isChanged
 * compares every field except the id, while equals compares the id, the chat and the users only.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.InvitationStatus;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.user.User;

import java.util.Date;

/**
 * Inhalt einer Einladung
 */
public class Content extends ChangeableBaseModel<Content> {

    public static final Parcelable.Creator<Content> CREATOR = new ContentCreator();

    private BaseChat chat = null;
    private User owner = null;
    private User sender;
    private User recipient;
    private Date time;
    private String text = "";
    private InvitationStatus status;

    public Content() {
    }

    /**
     * Must mirror writeToParcel: base state, entity tag, chat, owner, sender, recipient, time,
     * text, status; reading in any other order misreads the stream.
     */
    Content(Parcel in) {
        super(in);

        // writeToParcel writes EntityType.NONE when there is no chat, which takes the default
        // branch and reads with the BaseChat class loader.
        EntityType entity = (EntityType) in.readSerializable();
        switch (entity) {
            case Channel:
                chat = in.readParcelable(Channel.class.getClassLoader());
                break;
            case Conversation:
                chat = in.readParcelable(Conversation.class.getClassLoader());
                break;
            default:
                chat = in.readParcelable(BaseChat.class.getClassLoader());
                break;
        }

        owner = in.readParcelable(User.class.getClassLoader());
        sender = in.readParcelable(User.class.getClassLoader());
        recipient = in.readParcelable(User.class.getClassLoader());

        time = (Date) in.readSerializable();
        text = in.readString();
        status = (InvitationStatus) in.readSerializable();
    }

    public Content(ServerJsonObject jsonObject) {
        // A missing id becomes -1.
        super.modelId = jsonObject.optLong("id", -1L);
        if (jsonObject.has("channel"))
            chat = new Channel(jsonObject.optJSONObject("channel"));
        // Checked after channel, so when both keys are present the conversation replaces the
        // channel.
        if (jsonObject.has("conversation"))
            chat = new Conversation(jsonObject.optJSONObject("conversation"));

        {
            // The sender stays null when the key gives no object.
            ServerJsonObject senderJson = jsonObject.optJSONObject("sender");
            sender = senderJson != null ? new User(senderJson) : null;
        }
        {
            // Read from the key "reciepient" as written; null when no object is there.
            ServerJsonObject recipientJson = jsonObject.optJSONObject("reciepient");
            recipient = recipientJson != null ? new User(recipientJson) : null;
        }
        {
            long longTime = jsonObject.optLong("time", -1L);
            // The value is treated as seconds and scaled to milliseconds, e.g. 1700 becomes
            // Date(1700000); a missing value, or a literal -1, gives a null time.
            time = longTime != -1L ? new Date(longTime * 1000L) : null;
        }

        text = jsonObject.optString("text", "");
        // A text equal to "null" in any letter case is replaced by the empty string.
        if (text.equalsIgnoreCase("null"))
            text = "";

        // Null when the key is absent; otherwise whatever findByKey maps the string to.
        status = jsonObject.has("status") ? InvitationStatus.findByKey(jsonObject.optString("status")) : null;
    }

    @Override
    public long getId() {
        // The id lives in the base class field modelId.
        return super.modelId;
    }

    @Override
    public void setId(long id) {
        super.modelId = id;
    }

    public BaseChat getChat() {
        return chat;
    }

    public User getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public InvitationStatus getStatus() {
        return status;
    }

    public void setStatus(InvitationStatus status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Writes the chat's model type first, or NONE without a chat, so the Parcel constructor
        // can choose Channel, Conversation or BaseChat loading.
        out.writeSerializable(chat != null ? chat.getModelType() : EntityType.NONE);
        out.writeParcelable(chat, flags);
        out.writeParcelable(owner, flags);
        out.writeParcelable(sender, flags);
        out.writeParcelable(recipient, flags);
        out.writeSerializable(time);
        out.writeString(text);
        out.writeSerializable(status);
    }

    @Override
    public boolean isChanged(Content other) {
        // A null other counts as unchanged.
        if (other == null) return false;
        // Returns true at the first field that differs; the id is not compared.
        if (chat == null ? other.chat != null : !chat.equals(other.chat)) return true;
        if (owner == null ? other.owner != null : !owner.equals(other.owner)) return true;
        if (sender == null ? other.sender != null : !sender.equals(other.sender)) return true;
        if (recipient == null ? other.recipient != null : !recipient.equals(other.recipient))
            return true;
        if (time == null ? other.time != null : !time.equals(other.time)) return true;
        if (text == null ? other.text != null : !text.equals(other.text)) return true;
        return status == null ? other.status != null : !status.equals(other.status);
    }

    @Override
    public Content copy() {
        Content newContent = new Content();
        // Chat and users are copied through their own copy methods; time, text and status are
        // shared references, so both objects point at the same Date.
        newContent.chat = (chat != null ? chat.copy() : null);
        newContent.owner = (owner != null ? owner.copy() : null);
        newContent.sender = (sender != null ? sender.copy() : null);
        newContent.recipient = (recipient != null ? recipient.copy() : null);
        newContent.time = time;
        newContent.text = text;
        newContent.status = status;
        return newContent;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        // Accepts Content and any subclass of it.
        if (!Content.class.isAssignableFrom(o.getClass())) return false;
        Content other = (Content) o;
        // Time, text and status are not part of equality, so two contents differing only there are
        // equal while isChanged still reports true.
        if (super.modelId != other.modelId) return false;
        if (chat != null ? !chat.equals(other.chat) : other.chat != null) return false;
        if (owner != null ? !owner.equals(other.owner) : other.owner != null) return false;
        if (sender != null ? !sender.equals(other.sender) : other.sender != null) return false;
        return recipient != null ? recipient.equals(other.recipient) : other.recipient == null;
    }
}
