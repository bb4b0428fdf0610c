/*
 * Fallback child for notification types without a dedicated class, keeping the content JSON only
 * as its string form.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;

public class UnknownNotificationChild extends NotificationBaseChild<UnknownNotificationChild> {

    public static final Parcelable.Creator<UnknownNotificationChild> CREATOR = new UnknownNotificationChildCreator();

    private final String rawContent;

    public UnknownNotificationChild(ServerJsonObject jsonObject) {
        super(jsonObject);
        // This string is the only state that gets parceled and compared.
        rawContent = jsonObject.toString();
    }

    private UnknownNotificationChild(UnknownNotificationChild other) {
        super(other);
        // Strings are immutable, so sharing the reference is enough for a copy.
        rawContent = other.rawContent;
    }

    UnknownNotificationChild(Parcel in) {
        super(in);
        rawContent = in.readString();
    }

    @Override
    public boolean isChanged(UnknownNotificationChild other) {
        // Any textual difference in the stored string counts as a change.
        return !rawContent.equals(other.rawContent);
    }

    @Override
    public UnknownNotificationChild copy() {
        return new UnknownNotificationChild(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rawContent);
    }
}
