/*
 * Notification child for a new device: the content JSON is turned into an ActiveDevice, which is
 * then the only state copied, parceled and compared for changes.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.account.ActiveDevice;

import org.json.JSONException;

public class NewDeviceNotificationChild extends NotificationBaseChild<NewDeviceNotificationChild> {

    public static final Parcelable.Creator<NewDeviceNotificationChild> CREATOR = new NewDeviceNotificationChildCreator();
    private final ActiveDevice device;

    public NewDeviceNotificationChild(ServerJsonObject jsonObject) {
        super(jsonObject);
        // A local is needed because the final field may be assigned only once, after the try block
        // has finished.
        ActiveDevice tmpDevice = null;
        try {
            // The JSON is serialized and parsed again into a fresh object before building the
            // device; a JSONException prints its stack trace and leaves the device null.
            tmpDevice = new ActiveDevice(new ServerJsonObject(jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        device = tmpDevice;
    }

    private NewDeviceNotificationChild(NewDeviceNotificationChild other) {
        super(other);
        // Copies the device rather than sharing it.
        device = other.device != null ? other.device.copy() : null;
    }

    NewDeviceNotificationChild(Parcel in) {
        super(in);
        // Reads the single device that writeToParcel writes.
        device = in.readParcelable(ActiveDevice.class.getClassLoader());
    }

    @Override
    public boolean isChanged(NewDeviceNotificationChild other) {
        return device.isChanged(other.device);
    }

    @Override
    public NewDeviceNotificationChild copy() {
        return new NewDeviceNotificationChild(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ActiveDevice getDevice() {
        return device;
    }
}
