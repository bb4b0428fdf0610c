package de.weldetia.stashcat_api.model.channel;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;

import java.util.Date;

/**
 * MemberShip class
 */
public class MemberShip implements Parcelable {

    /**
     * Flags use 1 true, 0 false and -1 unknown, like BaseChat.
     */
    public static final Creator<MemberShip> CREATOR = new MemberShipCreator();

    private Date joined;
    private Date confirmation;
    private Date muted;

    private byte member = -1;
    private byte mayManage = -1;
    private byte write = -1;

    /**
     * Create empty MemberShip
     */
    public MemberShip() {
    }

    /**
     * Create a MemberShip from the given Parcel
     *
     * @param in Parcel to create MemberShip from
     */
    protected MemberShip(Parcel in) {
        // Order must match writeToParcel: three flags, then joined, confirmation and muted, with
        // -1 for a null date.
        member = in.readByte();
        mayManage = in.readByte();
        write = in.readByte();

        long joinedTimeStamp = in.readLong();
        joined = joinedTimeStamp != -1 ? new Date(joinedTimeStamp) : null;
        long confirmationTimeStamp = in.readLong();
        confirmation = confirmationTimeStamp != -1 ? new Date(confirmationTimeStamp) : null;
        long mutedTimeStamp = in.readLong();
        muted = mutedTimeStamp != -1 ? new Date(mutedTimeStamp) : null;


    }

    /**
     * Create a MemberShip from the given ServerJsonObject
     *
     * @param membership ServerJsonObject to parse a MemberShip from
     */
    public MemberShip(ServerJsonObject membership) {
        // Values come from getBooleanAsByte and use the same 1, 0 and -1 scheme.
        this.member = membership.getBooleanAsByte("is_member");
        this.mayManage = membership.getBooleanAsByte("may_manage");
        this.write = membership.getBooleanAsByte("write");

        // Dates missing in the JSON are left as whatever getDate returns.
        this.joined = membership.getDate("joined");
        this.confirmation = membership.getDate("confirmation");
        this.muted = membership.getDate("muted");
    }

    /**
     * @return User is member of current channel
     */
    public boolean isMember() {
        return member == 1;
    }

    /**
     * Get member status</br>
     * > BYTE version of "isMember()"
     *
     * @return byte value of "isMember()"
     */
    public byte getMember() {
        return member;
    }

    /**
     * Set the member status
     *
     * @param member new member status
     */
    public void setMember(byte member) {
        this.member = member;
    }

    /**
     * @return User may manage the current channel
     */
    public boolean isManager() {
        return mayManage == 1;
    }

    /**
     * Get manager status</br>
     * > BYTE version of "isManager()"
     *
     * @return byte value of "isManager()"
     */
    public byte getMayManage() {
        return mayManage;
    }

    /**
     * Set the manager status of the channel
     *
     * @param mayManage new manager status
     */
    public void setMayManage(byte mayManage) {
        this.mayManage = mayManage;
    }

    /**
     * @return User may write to the current channel
     */
    public byte getWrite() {
        return write;
    }

    /**
     * Set the write permission
     *
     * @param write new write permission status
     */
    public void setWrite(byte write) {
        this.write = write;
    }

    /**
     * @return the date we joined the current channel
     */
    public Date getJoined() {
        return joined;
    }

    /**
     * Set the joined Date
     *
     * @param joined joined Date
     */
    public void setJoined(Date joined) {
        this.joined = joined;
    }

    /**
     * @return the request of the current channel was confirmed at this date
     */
    public Date getConfirmation() {
        return confirmation;
    }

    /**
     * Set the confirmation Date
     *
     * @param confirmation confirmation Date
     */
    public void setConfirmation(Date confirmation) {
        this.confirmation = confirmation;
    }

    /**
     * @return muted date until we are muted in this channel
     */
    public Date getMuted() {
        return muted;
    }

    /**
     * Set the muted Date
     *
     * @param muted muted Date
     */
    public void setMuted(Date muted) {
        this.muted = muted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(member);
        dest.writeByte(mayManage);
        dest.writeByte(write);

        // -1 marks a null date, so a real date at -1 ms reads back as null.
        dest.writeLong(joined != null ? joined.getTime() : -1);
        dest.writeLong(confirmation != null ? confirmation.getTime() : -1);
        dest.writeLong(muted != null ? muted.getTime() : -1);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!MemberShip.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final MemberShip other = (MemberShip) o;

        if (this.member != other.member)
            return false;

        if (this.mayManage != other.mayManage)
            return false;

        if (this.write != other.write)
            return false;

        // Dates count as equal when both are null or both hold the same instant.
        if (joined != null && other.joined != null) {
            if (joined.compareTo(other.joined) != 0)
                return false;
        } else if (joined != other.joined) {
            return false;
        }

        if (confirmation != null && other.confirmation != null) {
            if (confirmation.compareTo(other.confirmation) != 0)
                return false;
        } else if (confirmation != other.confirmation) {
            return false;
        }

        if (muted != null && other.muted != null) {
            if (muted.compareTo(other.muted) != 0)
                return false;
        } else if (muted != other.muted) {
            return false;
        }

        // mayManage was already compared above, so this is always true when reached.
        return mayManage == other.mayManage;
    }
}
