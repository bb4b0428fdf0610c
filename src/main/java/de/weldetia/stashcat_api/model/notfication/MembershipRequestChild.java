/*
 * Notification child for membership requests: the whole content JSON is parsed as a Channel, which
 * is the only state copied, parceled and compared for changes.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.channel.Channel;

public class MembershipRequestChild extends NotificationBaseChild<MembershipRequestChild> {

    public static final Parcelable.Creator<MembershipRequestChild> CREATOR = new MembershipRequestChildCreator();

    private final Channel channel;

    public MembershipRequestChild(ServerJsonObject jsonObject) {
        super(jsonObject);
        channel = new Channel(jsonObject);
    }

    private MembershipRequestChild(MembershipRequestChild other) {
        super(other);
        // Copies the channel rather than sharing it.
        channel = other.channel != null ? other.channel.copy() : null;
    }

    MembershipRequestChild(Parcel in) {
        super(in);
        // Reads the single channel that writeToParcel writes.
        channel = in.readParcelable(Channel.class.getClassLoader());
    }

    @Override
    public MembershipRequestChild copy() {
        return new MembershipRequestChild(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Channel getChannel() {
        return channel;
    }

    @Override
    public boolean isChanged(MembershipRequestChild other) {
        // Change detection is the channel's own isChanged.
        return channel.isChanged(other.channel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(channel, flags);
    }
}
