/*
 * Models one server notification: its type, a type-specific child, when it happened and when it
 * was seen. The JSON constructor maps the type to one of four child classes, falling back to
 * UnknownNotificationChild for any other type. writeToParcel stores the child's class ahead of the
 * child so the Parcel constructor can get a class loader for it, and both must keep the same field
 * order. Sorting puts seen notifications first and orders by time within each group; equality and
 * hashing use only the id and type.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.account.ActiveDevice;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.enums.MessageType;
import de.weldetia.stashcat_api.model.user.User;

import java.util.Date;

/**
 * Benachrichtigung mit typabhängigem Inhalt
 */
public class Notification extends ChangeableBaseModel<Notification> implements Comparable {

    public static final Parcelable.Creator<Notification> CREATOR = new NotificationCreator();
    private MessageType type;
    private NotificationBaseChild child;
    private Date time;
    private Date seen;

    public Notification(ServerJsonObject jsonObject) {
        super(jsonObject);
        // A null JSON object leaves id, type, child and both dates at their defaults.
        if (jsonObject == null) return;
        super.modelId = jsonObject.optLong("id", -1L);
        // A missing type falls back to the empty key before lookup.
        type = MessageType.findByKey(jsonObject.optString("type", ""));

        ServerJsonObject jsonContent;
        // Without a "content" object no child is built and child stays null.
        if ((jsonContent = jsonObject.optJSONObject("content")) != null) {
            switch (type) {
                case KEY_REQUEST:
                    child = new KeyRequestNotificationChild(jsonContent);
                    break;
                case NEW_DEVICE:
                    child = new NewDeviceNotificationChild(jsonContent);
                    break;
                case INVITE:
                    child = new InviteNotificationChild(jsonContent);
                    break;
                case MEMBERSHIP_REQUEST:
                    child = new MembershipRequestChild(jsonContent);
                    break;
                // Any other type keeps the content only as raw JSON text.
                default:
                    child = new UnknownNotificationChild(jsonContent);
            }
        }

        long longTime = jsonObject.optLong("time", -1L);
        // Both dates arrive in seconds, e.g. 60 becomes Date(60000); a missing value yields null,
        // and a null seen date makes isSeen false.
        time = longTime != -1L ? new Date(longTime * 1000L) : null;
        longTime = jsonObject.optLong("seen", -1L);
        seen = longTime != -1L ? new Date(longTime * 1000L) : null;
    }

    public Notification() {

    }

    protected Notification(Notification other) {
        super(other);
        type = other.type;
        // The child is copied through its own copy method, while both dates are shared.
        child = (NotificationBaseChild) (other.child != null ? other.child.copy() : null);
        time = other.time;
        seen = other.seen;
    }

    Notification(Parcel in) {
        super(in);
        type = (MessageType) in.readSerializable();
        // Reads the class entry written by writeToParcel; a null entry passes a null class loader.
        Class dataType = (Class) in.readSerializable();
        child = in.readParcelable(dataType != null ? dataType.getClassLoader() : null);
        time = (Date) in.readSerializable();
        seen = (Date) in.readSerializable();
    }

    public MessageType getType() {
        return type;
    }

    public void setType(MessageType type) {
        this.type = type;
    }

    /**
     * Each of these three getters casts the child to the class for one type, so callers must check
     * getType first; a child of another class throws ClassCastException.
     */
    public ActiveDevice getDevice() {
        return ((NewDeviceNotificationChild) child).getDevice();
    }

    public Content getContent() {
        return ((InviteNotificationChild) child).getContent();
    }

    public User getUser() {
        return ((KeyRequestNotificationChild) child).getUser();
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isSeen() {
        // Seen means a seen date is present, whatever its value.
        return seen != null;
    }

    public void setSeen(Date seen) {
        this.seen = seen;
    }

    public NotificationBaseChild getChild() {
        return child;
    }

    public Notification copy() {
        return new Notification(this);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeSerializable(type);
        // A null child writes a null class entry; the Parcel constructor expects this entry to be
        // present.
        out.writeSerializable(child != null ? child.getClass() : null);
        out.writeParcelable(child, flags);
        out.writeSerializable(time);
        out.writeSerializable(seen);
    }

    @Override
    public boolean isChanged(Notification other) {
        // MessageType is an enum, so reference comparison is enough.
        if (type != other.type) {
            return true;
        }
        // Child change detection is delegated to the child's own isChanged.
        if (child != null ? !child.isChanged(other.child) : other.child != null) {
            return true;
        }
        // A missing time only matches another missing time.
        if (time != null ? (other.time == null || time.compareTo(other.time) != 0) : other.time != null) {
            return true;
        }
        return seen != null ? seen.compareTo(other.seen) != 0 : other.seen != null;
    }

    @Override
    public int compareTo(Object another) {
        // Objects that are not Notifications sort after this one.
        if (!Notification.class.isAssignableFrom(another.getClass())) return 1;
        Notification other = (Notification) another;
        // Within the same seen state a missing time sorts first, then times ascend; e.g. times of
        // 10 s and 20 s give -1 for the 10 s notification.
        if (isSeen() == other.isSeen()) {
            Date ownTime = getTime();
            Date otherTime = other.getTime();
            if (ownTime == null && otherTime == null) return 0;
            if (ownTime == null) return -1;
            if (otherTime == null) return 1;
            return ownTime.compareTo(other.getTime());
        } else {
            // A seen notification comes before an unseen one.
            if (isSeen()) return -1;
            else return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!Notification.class.isAssignableFrom(o.getClass())) return false;
        Notification other = (Notification) o;
        // Only id and type decide equality; child and dates do not.
        if (super.modelId != other.modelId) return false;
        return type == other.type;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // The long id is cast to int, keeping its low 32 bits. Example: id 5 and a type key of
        // length 6 give 3*79+5=242, then 242*79+6=19124.
        hash = 79 * hash + (int) super.modelId;
        hash = 79 * hash + type.getType().length();
        return hash;
    }
}
