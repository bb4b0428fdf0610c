/*
 * Notification child for invitations that wraps a Content parsed from the same content JSON and
 * hands change detection to it. Only the Content goes into the Parcel, and the base class
 * constructors read nothing of their own.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;

public class InviteNotificationChild extends NotificationBaseChild<InviteNotificationChild> {

    public static final Parcelable.Creator<InviteNotificationChild> CREATOR = new InviteNotificationChildCreator();

    private final Content content;

    public InviteNotificationChild(ServerJsonObject jsonObject) {
        super(jsonObject);
        content = new Content(jsonObject);
    }

    private InviteNotificationChild(InviteNotificationChild other) {
        super(other);
        // The content is copied through Content.copy rather than shared.
        content = other.content != null ? other.content.copy() : null;
    }

    InviteNotificationChild(Parcel in) {
        super(in);
        // Reads the single parcelable that writeToParcel writes.
        content = in.readParcelable(Content.class.getClassLoader());
    }

    @Override
    public boolean isChanged(InviteNotificationChild other) {
        // Change detection is the content's own isChanged.
        return content.isChanged(other.content);
    }

    @Override
    public InviteNotificationChild copy() {
        return new InviteNotificationChild(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Content getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(content, flags);
    }
}
