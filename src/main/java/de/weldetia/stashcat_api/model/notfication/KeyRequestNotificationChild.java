/*
 * Notification child for key requests: the whole content JSON is parsed as a User, which is the
 * only state copied, parceled and compared for changes.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.user.User;

public class KeyRequestNotificationChild extends NotificationBaseChild<KeyRequestNotificationChild> {

    public static final Parcelable.Creator<KeyRequestNotificationChild> CREATOR = new KeyRequestNotificationChildCreator();

    private final User user;

    public KeyRequestNotificationChild(ServerJsonObject jsonObject) {
        super(jsonObject);
        user = new User(jsonObject);
    }

    private KeyRequestNotificationChild(KeyRequestNotificationChild other) {
        super(other);
        // Copies the user rather than sharing it.
        user = other.user != null ? other.user.copy() : null;
    }

    KeyRequestNotificationChild(Parcel in) {
        super(in);
        // Reads the single user that writeToParcel writes.
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public boolean isChanged(KeyRequestNotificationChild other) {
        // Change detection is the user's own isChanged.
        return user.isChanged(other.user);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public User getUser() {
        return user;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
    }

    @Override
    public KeyRequestNotificationChild copy() {
        return new KeyRequestNotificationChild(this);
    }
}
