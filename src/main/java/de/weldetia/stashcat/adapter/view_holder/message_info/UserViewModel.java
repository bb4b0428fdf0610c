/*
 * Represents one user row in the message info list, together with a timestamp shown as a Date. The
 * row uses the two-argument base constructor, so its sort time is Long.MAX_VALUE, and user rows of
 * equal type are ordered by UserChatComparator. The caller chooses the item type, and the user and
 * timestamp cross a Parcel after the base fields.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat.files.UserChatComparator;
import de.weldetia.stashcat_api.model.user.User;

import java.util.Date;

public class UserViewModel extends MessageInfoBaseModel {
    
    private User user;
    /**
     * This value is separate from sortTime; it feeds getDate and plays no part in ordering or
     * change detection.
     */
    private long timestamp;

    public static final Parcelable.Creator<UserViewModel> CREATOR = new UserViewModelCreator();

    public UserViewModel(User user, long timestamp, ItemType type) {
        // No sort time is passed, so every user row of one type ties on sort time.
        super(type, user.hashCode());
        this.user = user;
        this.timestamp = timestamp;
    }

    UserViewModel(Parcel in) {
        super(in);
        this.user = in.readParcelable(User.class.getClassLoader());
        // The read order matches writeToParcel: base fields, then user, then timestamp.
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, flags);
        dest.writeLong(timestamp);
    }

    public User getUser() {
        return user;
    }

    /**
     * Builds a new Date from the millisecond value on every call.
     */
    public Date getDate() { return new Date(timestamp); }

    @Override
    public MessageInfoBaseModel copy() {
        return new UserViewModel(user, timestamp, itemType);
    }

    @Override
    public boolean isChanged(MessageInfoBaseModel baseModel) {
        if (!UserViewModel.class.isAssignableFrom(baseModel.getClass())) return false;
        // Only the user is compared, so a changed timestamp alone is not reported.
        return user.isChanged(((UserViewModel) baseModel).user);
    }

    @Override
    public int compareTo(Object o) {
        int sort = super.compareTo(o);
        if (sort != 0) return sort;
        UserViewModel userViewModel = (UserViewModel) o;
        // This is reached whenever item types match, since all user rows share the same sort time.
        return UserChatComparator.compareUsers(user, userViewModel.user);
    }

    @Override
    public boolean equals(Object o) {
        if (!UserViewModel.class.isAssignableFrom(o.getClass())) return false;
        UserViewModel userViewModel = (UserViewModel) o;
        return userViewModel.modelId == modelId;
    }
}
