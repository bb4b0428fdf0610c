/*
 * Models a conversation chat on top of the shared chat state in BaseChat, built from server JSON,
 * from a Parcel or as a copy. The JSON path turns the creation time from seconds into a Date,
 * reads the unread count and online flag, and collects member ids into a sorted, non-empty list.
 * writeToParcel and the Parcel constructor must keep the same field order after the superclass
 * data. equals and hashCode rest on modelId alone.
 */
package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Conversation extends BaseChat implements Parcelable {


    protected boolean online = false;
    private Date created;

    public Conversation() {
    }

    /**
     * Reads fields in the order writeToParcel writes them, after the superclass state; -1 in the
     * created slot stands for a null date.
     */
    protected Conversation(Parcel in) {
        super(in);
        long tmpCreated = in.readLong();
        created = tmpCreated != -1 ? new Date(tmpCreated) : null;
        online = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Conversation> CREATOR = new ConversationCreator();

    public Conversation(ServerJsonObject jsonObject) {
        super(jsonObject);
        if (jsonObject != null) {

            long intCreated = jsonObject.optLong("created", -1L);
            // The server value is in seconds and Date takes milliseconds, so created 1500 becomes
            // new Date(1500000).
            created = intCreated != -1 ? new Date(intCreated * 1000) : null;

            super.unreadCount = jsonObject.optInt("unread_messages", 0);

            online = jsonObject.optBoolean("online");
            ServerJsonArray array = jsonObject.optJSONArray("members");
            super.memberIds = new ArrayList<>();

            if (array != null) {
                super.memberIds.ensureCapacity(array.length());
                for (int i = 0; i < array.length(); i++) {
                    ServerJsonObject member = array.optJSONObject(i);
                    if (member != null) {
                        // a full user object, otherwise only the id is given
                        if (member.length() > 1) {
                            User user = new User(member);
                            super.memberIds.add(user.getId());
                        } else {
                            // An entry without a positive id, such as {"id": 0} or one lacking an
                            // id, adds nothing to the list.
                            long id = member.optLong("id", -1L);
                            if (id > 0) {
                                super.memberIds.add(id);
                            }
                        }
                    }
                }
                // Set only when a members array was present, even if every entry in it was
                // dropped.
                lastChangeDate = new Date();
            }

            // With no usable members the conversation is marked offline and given a single -1
            // placeholder, so this path never leaves memberIds empty.
            if (super.memberIds.isEmpty()) {
                setOnline(false);
                super.memberIds.add(-1L);
            }

            // Puts ids in ascending order whatever order the server sent, e.g. [7, 3] becomes [3,
            // 7].
            Collections.sort(super.memberIds);

        }
    }

    private Conversation(Conversation model) {
        super(model);
        if (model != null) {
            this.created = model.getCreated();
            this.online = model.online;
        }
    }

    public void updateNameFromUsers(ArrayList<User> conversationMembers) {
        name = buildName(conversationMembers);
    }

    /**
     * With two or more users it sorts the caller's list in place, joins first names with ", " and
     * stops after the sixth user (index 5). A single user gives "First Last", an empty list gives
     * an empty string, and null entries add no name.
     */
    private String buildName(ArrayList<User> activeUsers) {
        StringBuilder sb = new StringBuilder("");
        if (activeUsers.size() > 1) {
            Collections.sort(activeUsers);
            for (int i = 0; i < activeUsers.size(); i++) {
                User user = activeUsers.get(i);
                if (user != null) {
                    sb.append(user.getFirstName());
                    if (i < activeUsers.size() - 1) {
                        sb.append(", ");
                    }
                }
                if (i == 5) {
                    break;
                }
            }
        } else if (activeUsers.size() == 1) {
            sb.append(activeUsers.get(0).getFirstName());
            sb.append(" ");
            sb.append(activeUsers.get(0).getLastName());
        }
        return sb.toString();
    }

    public void setOnline(boolean online) {
        this.online = online;
    }


    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // -1 marks a missing date, matching the check in the Parcel constructor.
        dest.writeLong(created != null ? created.getTime() : -1);
        dest.writeByte((byte) (online ? 1 : 0));
    }

    @Override
    public void mergeFrom(BaseChat conversation) {
        super.mergeFrom(conversation);
    }

    @Override
    public BaseChat copy() {
        return new Conversation(this);
    }

    @Override
    public EntityType getModelType() {
        return EntityType.Conversation;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!Conversation.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        final Conversation other = (Conversation) o;
        if (this.modelId != other.modelId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The long id is cast to int, keeping its low 32 bits, so equal ids still give equal
        // hashes.
        hash = 47 * hash + (int) this.modelId;
        return hash;
    }
}
