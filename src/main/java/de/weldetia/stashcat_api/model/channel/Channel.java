package de.weldetia.stashcat_api.model.channel;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.ChannelType;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.PermissionLevel;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Channel class
 */
public class Channel extends BaseChat implements Parcelable {
    public static final Creator<Channel> CREATOR = new ChannelCreator();

    private long company;

    /**
     * Holds ids of members flagged as managers in the member list. Checked by isSelected.
     */
    private HashSet<Long> selectedIds = new HashSet<>();
    private HashSet<Long> pendingIds = new HashSet<>();
    private HashSet<Long> requestIds = new HashSet<>();
    private String description;
    private MemberShip membership;
    private byte visible = -1;
    private ChannelType type = ChannelType.UNSET;
    private PermissionLevel writable = PermissionLevel.UNSET;
    private PermissionLevel inviteable = PermissionLevel.UNSET;


    /**
     * Creates an empty Channel
     */
    public Channel() {
    }

    /**
     * Write-Constructor, creates a Channel from a parcel</br></br>
     * <b>USE THE DEFAULT WRITER FROM THIS CLASS TO AVOID ERRORS!</b>
     *
     * @param in the given parcel to create the channel from
     */
    protected Channel(Parcel in) {
        // Must match Channel.writeToParcel. requestIds and visible are not written,
        // so they come back at their defaults.
        super(in);
        company = in.readLong();

        // Sets written as serializables; a set written as null reads back as null.
        selectedIds = (HashSet<Long>) in.readSerializable();
        pendingIds = (HashSet<Long>) in.readSerializable();

        membership = in.readParcelable(MemberShip.class.getClassLoader());

        type = ChannelType.findByKey(in.readString());
        writable = PermissionLevel.findByKey(in.readString());
        inviteable = PermissionLevel.findByKey(in.readString());
        description = in.readString();
    }

    /**
     * Creates a Channel from the given ServerJsonObject
     *
     * @param chat ServerJsonObject to parse Channel from
     */
    public Channel(ServerJsonObject chat) {
        super(chat);
        if (chat != null) {
            super.unreadCount = chat.optInt("unread", 0);
            company = chat.optLong("company", -1L);

            type = ChannelType.findByKey(chat.optString("type"));
            // Without an explicit type, the flags choose one: request_required first, then
            // protected, else public.
            if (type == ChannelType.UNSET) {
                if (chat.optBoolean("request_required", false)) {
                    type = ChannelType.CLOSED;
                } else if (chat.optBoolean("protected", false)) {
                    type = ChannelType.PASSWORD;
                } else {
                    type = ChannelType.PUBLIC;
                }
            }

            description = chat.optString("description", "");

            try {
                // Any failure reading "visible" leaves it unknown (-1).
                visible = (byte) (chat.getBoolean("visible") ? 1 : 0);
            } catch (Exception e) {
                visible = -1;
            }

            ServerJsonObject membership = chat.optJSONObject("membership");
            this.membership = membership != null ? new MemberShip(membership) : null;

            ServerJsonArray members = chat.optJSONArray("members");

            // A channel without a top-level "muted" takes the mute date from the membership.
            if (this.membership != null && super.mutedUntil == null)
                super.mutedUntil = this.membership.getMuted();

            super.memberIds = new ArrayList<>();
            if (members != null) {
                super.memberIds.ensureCapacity(members.length());
                // a member entry may hold only the id or the full user data
                for (int i = 0; i < members.length(); i++) {
                    ServerJsonObject member = members.optJSONObject(i);
                    if(member != null){
                        // An entry with more than one field is parsed as a full User; managers
                        // also go into selectedIds.
                        if(member.length() > 1){
                            User user = new User(member);
                            super.memberIds.add(user.getId());
                            if (user.isManager())
                                this.selectedIds.add(user.getId());
                        } else {
                            long memberId = member.optLong("id", -1L);
                            // Id-only entries with a missing or non-positive id are skipped.
                            if(memberId > 0)
                                super.memberIds.add(memberId);
                        }
                    }
                }
                // The change date is updated only when a member array was present.
                super.lastChangeDate = new Date();
            }

            ServerJsonArray pending = chat.optJSONArray("pending");
            this.pendingIds = new HashSet<>();
            if (pending != null) {
                for (int i = 0; i < pending.length(); i++) {
                    ServerJsonObject userObject = pending.optJSONObject(i);
                    // A null entry in the pending array throws here.
                    long id = userObject.optLong("id");

                    pendingIds.add(id);
                }
            }

            ServerJsonArray requests = chat.optJSONArray("requests");

            requestIds = new HashSet<>();
            if (requests != null) {
                for (int i = 0; i < requests.length(); i++) {
                    ServerJsonObject request = requests.optJSONObject(i);
                    requestIds.add(request.optLong("id"));
                }
            }

            writable = PermissionLevel.findByKey(chat.optString("writable"));
            inviteable = PermissionLevel.findByKey(chat.optString("inviteable"));
        } else {
            super.modelId = -1;
            company = -1;
        }
    }

    /**
     * Create a new Channel copied from the given one
     *
     * @param channel Channel to copy
     */
    private Channel(Channel channel) {
        // A null channel leaves all Channel fields at their defaults. requestIds and visible are
        // not copied, and membership is shared, not cloned.
        super(channel);
        if (channel != null) {
            company = channel.company;

            type = channel.type;

            description = channel.description;

            membership = channel.membership;

            selectedIds = new HashSet<>(channel.selectedIds);
            if (channel.pendingIds != null)
                pendingIds = new HashSet<>(channel.pendingIds);
            else
                pendingIds = new HashSet<>();

            writable = channel.writable;
            inviteable = channel.inviteable;
        }
    }

    /**
     * @return id of company where channel resides in
     */
    public long getCompany() {
        return company;
    }

    /**
     * Set the channel type
     *
     * @param type new channel type
     */
    public void setType(ChannelType type) {
        this.type = type;
    }

    /**
     * @return the type of channel
     */
    public ChannelType getType() {
        return type;
    }

    /**
     * @return is this channel closed
     */
    public boolean isClosed() {
        return type == ChannelType.CLOSED;
    }

    /**
     * @return is the channel protected with a password
     */
    public boolean isPassword() {
        return type == ChannelType.PASSWORD;
    }

    /**
     * @return description of the channel
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set a new channel description
     *
     * @param description channel description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return MemberShip object of this channel
     */
    public MemberShip getMembership() {
        return membership;
    }

    /**
     * Set the Membership Object for this Channel
     *
     * @param membership new Membership Object
     */
    public void setMembership(MemberShip membership) {
        this.membership = membership;
    }

    /**
     * Set the company id
     *
     * @param company company id
     */
    public void setCompany(long company) {
        this.company = company;
    }

    /**
     * @return permission that determine who can write in this channel
     */
    public PermissionLevel getWritable() {
        return writable;
    }

    /**
     * @param id of user to check permissions for
     * @return user has permission to write
     */
    public boolean canWrite(long id) {
        return checkPermission(writable, id);
    }

    /**
     * Set the permission who can write in this channel
     *
     * @param writable new PermissionLevel
     */
    public void setWritable(PermissionLevel writable) {
        this.writable = writable;
    }

    /**
     * @return permission that determines who can invite other users to channel
     */
    public PermissionLevel getInviteable() {
        return inviteable;
    }

    /**
     * @param id of user to check permission for
     * @return user has permission to invite to this channel
     */
    public boolean canInvite(long id) {
        // Company channels don't allow invites
        return type == ChannelType.COMPANY ? false : checkPermission(inviteable, id);
    }

    /**
     * @return is this channel visible in the client
     */
    @Override
    public boolean isVisible() {
        // Only a closed channel with a membership that has no confirmation date is hidden.
        return membership == null || // no membership: visible
                type != ChannelType.CLOSED || // channel is not closed: visible
                membership.getConfirmation() != null; // channel is closed but confirmed: visible
    }

    /**
     * Returns if a join request for this channel is still pending
     *
     * @return if the request is pending
     */
    public boolean isRequestPending() {
        // Pending when the channel is closed, a membership with a joined date
        // exists and the confirmation date is still missing
        return type == ChannelType.CLOSED
                && membership != null
                && membership.getJoined() != null
                && membership.getConfirmation() == null;
    }

    /**
     * Check if this channel contains the manager
     *
     * @param id id of manager to check
     * @return if it is the manager
     */
    public boolean isSelected(long id) {
        // A negative id means "the current user": the membership manager flag is used when
        // present, otherwise the absolute id is looked up.
        if (id < 0) { // negative id: use the membership when present
            if (membership != null) {
                return membership.isManager();
            } else { // otherwise check the absolute id
                id *= -1;
            }
        }

        return selectedIds.contains(id);
    }

    private boolean checkPermission(PermissionLevel level, long id) {
        boolean hasPermission;
        // SELECTED and MANAGER both require the id to be in selectedIds. Unknown and unset levels
        // grant access; any other level denies it.
        switch (level) {
            case MANAGER: // Fallthrough
            case SELECTED:
                hasPermission = isSelected(id);
                break;
            case ALL: // Fallthrough
            case UNKNOWN: // Fallthrough
            case UNSET:
                hasPermission = true;
                break;
            default:
                hasPermission = false;
        }
        return hasPermission;
    }

    /**
     * Set the permission who can invite others to this channel
     *
     * @param inviteable new PermissionLevel
     */
    public void setInviteable(PermissionLevel inviteable) {
        this.inviteable = inviteable;
    }

    public HashSet<Long> getRequestIds() {
        return requestIds;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(company);
        dest.writeSerializable(selectedIds);
        dest.writeSerializable(pendingIds);

        dest.writeParcelable(membership, 0);

        // Stored as key strings and restored with findByKey.
        dest.writeString(type.getTypeString());
        dest.writeString(writable.getType());
        dest.writeString(inviteable.getType());
        dest.writeString(description);
    }

    @Override
    public EntityType getModelType() {
        return EntityType.Channel;
    }

    @Override
    public void mergeFrom(BaseChat chat) {
        // Returns silently unless chat is exactly a Channel or a superclass of it, and has the
        // same id.
        if (!chat.getClass().isAssignableFrom(Channel.class))
            return;
        if (super.modelId != chat.getId())
            return;

        super.mergeFrom(chat);
        Channel channel = (Channel) chat;

        if (this.company == -1)
            this.company = channel.company;

        if (this.description == null || this.description.isEmpty())
            this.description = channel.description;

        if (this.membership == null)
            this.membership = channel.membership;

        // The other channel's sets are shared, not copied.
        if (this.selectedIds == null || this.selectedIds.isEmpty())
            this.selectedIds = channel.selectedIds;

        if (this.pendingIds == null || this.pendingIds.isEmpty())
            this.pendingIds = channel.pendingIds;

        if (this.type == ChannelType.UNSET)
            this.type = channel.type;

        if (this.writable == PermissionLevel.UNSET)
            this.writable = channel.writable;

        if (this.inviteable == PermissionLevel.UNSET)
            this.inviteable = channel.inviteable;
    }

    @Override
    public boolean isChanged(BaseChat model) {
        boolean result = super.isChanged(model);
        // super.isChanged already returned false for null; checked again before the cast.
        if (model == null)
            return false;

        if (model instanceof Channel && !result) {
            Channel channelModel = (Channel) model;
            if (description == null ? channelModel.description != null : !description.equals(channelModel.description)) {
                return true;
            } else if (!writable.equals(channelModel.writable)) {
                return true;
            } else if (!inviteable.equals(channelModel.inviteable)) {
                return true;
            } else if (membership == null ? channelModel.membership != null : !membership.equals(channelModel.membership)) {
                return true;
            } else {
                // Sets of equal size are checked in both directions so any differing id counts.
                if (selectedIds != null && channelModel.selectedIds != null) {
                    if (selectedIds.size() != channelModel.selectedIds.size()) {
                        return true;
                    }
                    // same size
                    ArrayList<Long> thisExtra = new ArrayList<Long>(selectedIds);
                    ArrayList<Long> modelExtra = new ArrayList<Long>(channelModel.selectedIds);
                    thisExtra.removeAll(modelExtra);
                    modelExtra.removeAll(selectedIds);
                    if (thisExtra.size() > 0 || modelExtra.size() > 0)
                        return true;
                } else if (selectedIds != channelModel.selectedIds) {
                    return true;
                } // else same == null
                // As with members, an empty pending set on the other channel is not compared.
                if (channelModel.pendingIds != null && channelModel.pendingIds.size() > 0) {
                    if (this.pendingIds == null || this.pendingIds.size() != channelModel.pendingIds.size()) {
                        return true;
                    }

                    ArrayList<Long> thisExtra = new ArrayList<Long>(this.pendingIds);
                    ArrayList<Long> modelExtra = new ArrayList<Long>(channelModel.pendingIds);
                    thisExtra.removeAll(modelExtra);
                    modelExtra.removeAll(this.pendingIds);
                    if (thisExtra.size() > 0 || modelExtra.size() > 0)
                        return true;
                }
            }
        }

        return result;
    }

    public HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(HashSet<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public Channel copy() {
        return new Channel(this);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Equality uses only id and company, matching hashCode.
        if (!Channel.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        final Channel other = (Channel) o;
        if (super.modelId != other.modelId) {
            return false;
        }
        if (this.company != other.company) {
            return false;
        }
        return true;
    }

    @Override
    public Date getLastAction() {
        // Hidden channels sort by their join date instead of the last action.
        if (!isVisible() && membership != null) {
            return membership.getJoined();
        }
        return super.getLastAction();
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Casting a long to int drops the high bits; equal objects still hash equally.
        hash = 67 * hash + (int) super.modelId;
        hash = 67 * hash + (int) this.company;
        return hash;
    }

    /**
     * @return is this channel classified as one with multiple members
     */
    @Override
    public boolean hasMultipleMembers() {
        // Channels always count as multi-member, whatever their member list holds.
        return true;
    }
}
