/*
 * Holds one device session of a user, filled from a server JSON object, rebuilt from an Android
 * Parcel, or set to placeholder values by the no-argument constructor. copy makes a field-by-field
 * duplicate, and isChanged compares two instances field by field to report whether anything
 * differs. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * with null dates carried as -1. equals and hashCode depend only on modelId, while compareTo
 * orders devices by their last request time.
 */
package de.weldetia.stashcat_api.model.account;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

import java.util.Date;

/**
 * Aktives Gerät des Nutzers.
 */
public class ActiveDevice extends ChangeableBaseModel<ActiveDevice> implements Comparable {
    /**
     * The owning user's id, read from "user_id"; the no-argument constructor sets it to -1.
     */
    private long userId;

    /**
     * These three flags are bytes rather than booleans, so an unset value can be kept apart: the
     * no-argument constructor stores -1, and isEncryption treats only 1 as true.
     */
    private byte encryption;
    private byte keyTransferSupport;
    private byte callable;

    /**
     * Any of these dates may be null, which isChanged, writeToParcel and compareTo each handle
     * separately.
     */
    private Date connected;
    private Date lastLogin;
    private Date lastRequest;
    private Date lease;

    private String appName;
    private String deviceId;
    private String ipAddress;
    private String socket;
    private String socketId;
    private String serviceDeviceId;
    private String service;


    /**
     * The server id goes into the inherited modelId, which is the only value equals, hashCode,
     * getId and setId work with.
     */
    public ActiveDevice(ServerJsonObject json) {
        super(json);
        super.modelId           = json.optLong("id");
        userId          = json.optLong("user_id");
        encryption      = json.getBooleanAsByte("encryption");
        keyTransferSupport = json.getBooleanAsByte("key_transfer_support");
        callable        = json.getBooleanAsByte("callable");
        connected       = json.getDate("connected");
        lastLogin       = json.getDate("last_login");
        lastRequest     = json.getDate("last_request");
        lease           = json.getDate("lease");
        deviceId        = json.optString("device_id");
        appName         = json.optString("app_name");
        ipAddress       = json.optString("ip_address");
        socket          = json.optString("socket");
        socketId        = json.optString("socket_id");
        serviceDeviceId = json.optString("service_device_id");
        service         = json.optString("service");
    }

    /**
     * Placeholder device: ids and flags are -1, strings are "unknown" and dates are null, so the
     * String equals calls in isChanged have non-null values to work on.
     */
    public ActiveDevice() {

        super.modelId = -1;
        this.userId = -1;
        this.encryption = -1;
        this.keyTransferSupport = -1;
        this.callable = -1;
        this.appName = "unknown";
        this.deviceId = "unknown";
        this.ipAddress = "unknown";
        this.socket = "unknown";
        this.socketId = "unknown";
        this.serviceDeviceId = "unknown";
        this.service = "unknown";
        this.lastLogin = null;
        this.lastRequest = null;
        this.lease = null;
        this.connected = null;
    }

    /**
     * Private on purpose; callers get duplicates through copy. Dates are shared by reference, not
     * cloned.
     */
    private ActiveDevice(ActiveDevice other) {
        super(other);
        super.modelId = other.modelId;
        this.userId = other.userId;
        this.encryption = other.encryption;
        this.keyTransferSupport = other.keyTransferSupport;
        this.callable = other.callable;
        this.appName = other.appName;
        this.deviceId = other.deviceId;
        this.ipAddress = other.ipAddress;
        this.socket = other.socket;
        this.socketId = other.socketId;
        this.serviceDeviceId = other.serviceDeviceId;
        this.service = other.service;
        this.lastLogin = other.lastLogin;
        this.lastRequest = other.lastRequest;
        this.lease = other.lease;
        this.connected = other.connected;
    }

    public ActiveDevice copy() {
        return new ActiveDevice(this);
    }

    /**
     * Returns true at the first field that differs. For each date pair, a change is reported when
     * both dates are set and differ, or when only the other date is set.
     */
    @Override
    public boolean isChanged(ActiveDevice other) {

        if(this.userId != other.userId)
            return true;
        if(this.encryption != other.encryption)
            return true;
        if(this.keyTransferSupport != other.keyTransferSupport)
            return true;
        if(this.callable != other.callable)
            return true;
        if(!this.appName.equals(other.appName))
            return true;
        if(!this.deviceId.equals(other.deviceId))
            return true;
        if(!this.ipAddress.equals(other.ipAddress))
            return true;
        if(!this.socket.equals(other.socket))
            return true;
        if(!this.socketId.equals(other.socketId))
            return true;
        if(!this.serviceDeviceId.equals(other.serviceDeviceId))
            return true;
        if(!this.service.equals(other.service))
            return true;

        if(!this.socketId.equals(other.socketId))
            return true;

        // Example: this.lastLogin null and other.lastLogin set gives true; both null gives false.
        if(this.lastLogin != null && other.lastLogin != null ? !this.lastLogin.equals(other.lastLogin) : other.lastLogin != null)
            return true;
        if(this.lastRequest != null && other.lastRequest != null ? !this.lastRequest.equals(other.lastRequest) : other.lastRequest != null)
            return true;
        if(this.lease != null && other.lease != null ? !this.lease.equals(other.lease) : other.lease != null)
            return true;
        if(this.connected != null && other.connected != null ? !this.connected.equals(other.connected) : other.connected != null)
            return true;

        return false;
    }

    /**
     * The Android creator calls this constructor. Reads must follow the exact order of
     * writeToParcel, or later values land in the wrong fields.
     */
    protected ActiveDevice(Parcel in) {
        super.modelId = in.readLong();
        this.userId = in.readLong();
        this.encryption = in.readByte();
        this.keyTransferSupport = in.readByte();
        this.callable = in.readByte();
        // -1 is the marker writeToParcel writes for a null date, so it is turned back into null
        // here.
        long CONNECTED_TIME = in.readLong();
        this.connected = CONNECTED_TIME != -1 ? new Date(CONNECTED_TIME) : null;

        long LAST_LOGIN_TIME = in.readLong();
        this.lastLogin = LAST_LOGIN_TIME != -1 ? new Date(LAST_LOGIN_TIME) : null;

        long LAST_REQUEST_TIME = in.readLong();
        this.lastRequest = LAST_REQUEST_TIME != -1 ? new Date(LAST_REQUEST_TIME) : null;

        long LEASE_TIME = in.readLong();
        this.lease = LEASE_TIME != -1 ? new Date(LEASE_TIME) : null;

        this.appName = in.readString();
        this.deviceId = in.readString();
        this.ipAddress = in.readString();
        this.socket = in.readString();
        this.socketId = in.readString();
        this.serviceDeviceId = in.readString();
        this.service = in.readString();
    }

    /**
     * Writes the id, the user id, the three flag bytes, four dates as epoch milliseconds (or -1
     * when null), then seven strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(super.modelId);
        dest.writeLong(this.userId);
        dest.writeByte(this.encryption);
        dest.writeByte(this.keyTransferSupport);
        dest.writeByte(this.callable);
        dest.writeLong(connected != null ? connected.getTime() : -1);
        dest.writeLong(lastLogin != null ? lastLogin.getTime() : -1);
        dest.writeLong(lastRequest != null ? lastRequest.getTime() : -1);
        dest.writeLong(lease != null ? lease.getTime() : -1);
        dest.writeString(this.appName);
        dest.writeString(this.deviceId);
        dest.writeString(this.ipAddress);
        dest.writeString(this.socket);
        dest.writeString(this.socketId);
        dest.writeString(this.serviceDeviceId);
        dest.writeString(this.service);
    }

    @Override
    public long getId() {
        return super.modelId;
    }

    @Override
    public void setId(long id) {
        super.modelId = id;
    }


    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ActiveDevice> CREATOR = new ActiveDeviceCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: a byte of -1 from the no-argument constructor gives false, as does 0.
     */
    public boolean isEncryption() {
        return encryption == 1;
    }

    /**
     * @return Uhrzeit, um die sich das Gerät zuletzt eingeloggt hat.
     */
    public Date getLastLogin() {
        return lastLogin;
    }

    /**
     * @return Uhrzeit, um die die letze Gerätmeldung war.
     */
    public Date getLastRequest() {
        return lastRequest;
    }

    /**
     * @return Lease-Zeitpunkt des Geräts.
     */
    public Date getLease() {
        return lease;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getSocket() {
        return socket;
    }

    public String getSocketId() {
        return socketId;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Uses isAssignableFrom, so a subclass instance with the same modelId also counts as
        // equal.
        if (!ActiveDevice.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final ActiveDevice other = (ActiveDevice) o;

        return this.modelId == other.modelId;
    }

    /**
     * Example: modelId 5 gives 808; ids beyond the int range are truncated by the cast before
     * adding.
     */
    @Override
    public int hashCode() {
        final int prime = 803;
        return prime + (int) this.modelId;
    }

    /**
     * Ascending by lastRequest, with devices lacking a lastRequest placed after all others. Any
     * object that is not an ActiveDevice compares as greater.
     */
    @Override
    public int compareTo(Object o) {
        if (!ActiveDevice.class.isAssignableFrom(o.getClass())) {
            return 1;
        }

        final ActiveDevice other = (ActiveDevice) o;

        if (this.lastRequest == null) {
            return other.lastRequest == null ? 0 : 1;
        }

        if (other.lastRequest == null) {
            return -1;
        }

        return this.lastRequest.compareTo(other.lastRequest);
    }
}
