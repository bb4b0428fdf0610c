/*
 * Models a user as parsed from server JSON, carried across Android parcels, and copied, merged and
 * compared for change detection. The JSON constructor converts second-based timestamps to Date,
 * maps the manager and online flags to a byte that is 1, 0 or -1 when unknown, and replaces a PEM
 * public key with its CRC32 hex checksum. writeToParcel and the Parcel constructor must write and
 * read fields in the same order, after the superclass part. Equality, ordering and hashing use
 * modelId only, while isChanged and isSignificantlyChanged compare content field by field.
 */
package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.account.CompanyInfo;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

import java.util.Date;
import java.util.zip.CRC32;

/**
 * Represents a generic user.
 */

public class User extends ChangeableBaseModel<User> implements Parcelable, Comparable<User>
{

    /**
     * Tri-state byte: 1 true, 0 false, -1 unknown; isManager reports true only for 1, and
     * mergeMissingFrom replaces only -1.
     */
    private byte manager = -1;
    /**
     * String fields start empty rather than null, which lets isChanged call equals on them and
     * mergeMissingFrom test isEmpty.
     */
    private String firstName = "";
    private String lastName = "";
    private String image = "";
    /**
     * Uses the same 1, 0, -1 encoding as manager.
     */
    private byte online = -1;
    private String status = "";
    private String publicKey = "";
    private String socketId = "";

    /**
     * Dates stay null when unknown; parcels encode null as -1 milliseconds.
     */
    private Date timeJoined;
    private Date active;
    private Date deleted;

    private CompanyInfo userStatus;

    /**
     * Parcelable.Creator that Android uses to rebuild instances through the Parcel constructor.
     */
    public static final Creator CREATOR = new UserCreator();

    public User()
    {
    }

    protected User(Parcel in) {
        // Reads must follow writeToParcel exactly: the superclass fields first, then these fields
        // in the same order and types, or every later field is read misaligned.
        super( in );

        firstName = in.readString();
        lastName = in.readString();
        image = in.readString();
        manager = in.readByte();

        long joinTimeMillis = in.readLong();
        // -1 marks a null Date, so a real Date of exactly -1 ms would come back as null; there is
        // no seconds conversion here because writeToParcel stores milliseconds.
        timeJoined = joinTimeMillis != -1 ? new Date( joinTimeMillis ) : null;
        online = in.readByte();

        long activeTimeMillis = in.readLong();
        active = activeTimeMillis != -1 ? new Date( activeTimeMillis ) : null;
        publicKey = in.readString();
        socketId = in.readString();
        status = in.readString();

        long deletedMillis = in.readLong();
        deleted = deletedMillis != -1 ? new Date( deletedMillis ) : null;
        userStatus = (CompanyInfo) in.readSerializable();
    }

    public User(ServerJsonObject json)
    {
        super( json );

        // Falls back to -1 when the JSON has no id.
        modelId = json.optInt( "id", -1 );

        try {
            // getBoolean throws when the key is missing or not a boolean, and the catch turns that
            // into -1 so an absent flag stays distinguishable from false.
            manager = (byte) (json.getBoolean( "manager" ) ? 1 : 0);
        } catch (org.json.JSONException e) {
            manager = (byte) -1;
        }

        firstName = json.optString( "first_name", "" );

        lastName = json.optString( "last_name", "" );

        image = json.optString( "image", "" );

        long joinTime = json.optLong( "time_joined", -1 );
        // The server sends Unix seconds, so the value is multiplied by 1000; for example 1500
        // becomes a Date 1,500,000 ms after the epoch, while -1 from optLong means absent and
        // yields null.
        timeJoined = joinTime != -1 ? new Date( joinTime * 1000 ) : null;

        long activeTime = json.optLong( "active", -1 );
        active = activeTime != -1 ? new Date( activeTime * 1000 ) : null;

        try {
            online = (byte) (json.getBoolean( "online" ) ? 1 : 0);
        } catch (org.json.JSONException e) {
            online = (byte) -1;
        }

        status = json.optString( "status", "" );
        // A literal null string in any letter case is treated as no status.
        status = status.equalsIgnoreCase( "null" ) ? "" : status;

        // PEM keys are stored as their CRC32 checksum in hex
        String publicKey = json.optString( "public_key", "" );
        // Non-PEM values are kept as they are. The checksum uses the platform default charset and
        // Long.toHexString without padding, so a checksum of 0xABC yields abc, not 00000abc.
        if (CryptoUtils.isPemKey( publicKey )) {
            CRC32 crc32 = new CRC32();
            crc32.update( publicKey.getBytes() );
            publicKey = Long.toHexString( crc32.getValue() );
        }
        this.publicKey = publicKey;

        ServerJsonObject userStatus = json.optJSONObject( "user_status" );
        // user_status is optional; without it userStatus stays null, a case both change checks
        // handle.
        this.userStatus = userStatus != null ? new CompanyInfo( userStatus ) : null;

        socketId = json.optString( "socket_id", "" );

        long deletedMillis = json.optLong( "deleted", -1 );
        deleted = deletedMillis != -1 ? new Date( deletedMillis * 1000 ) : null;
    }

    protected User(User user)
    {
        // Copies field references, so the copy shares the original's Date and CompanyInfo objects,
        // and a mutation of those through either instance shows in both.
        super( user );

        this.modelId = user.modelId;
        this.firstName = user.firstName;
        this.lastName = user.lastName;
        this.image = user.image;
        this.manager = user.manager;
        this.timeJoined = user.timeJoined;
        this.online = user.online;
        this.active = user.active;
        this.publicKey = user.publicKey;
        this.socketId = user.socketId;
        this.status = user.status;
        this.deleted = user.deleted;
        this.userStatus = user.userStatus;
    }

    /**
     * Unlike the JSON constructor, returns the full PEM text, or an empty string when public_key
     * is missing or not a PEM key.
     */
    public static String extractPublicKey(ServerJsonObject json)
    {
        String publicKey = json.optString( "public_key", "" );

        return CryptoUtils.isPemKey( publicKey ) ? publicKey : "";
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    /**
     * An unknown value (-1) reads as false.
     */
    public boolean isManager()
    {
        return manager == 1;
    }

    public void setManager(boolean manager)
    {
        this.manager = (byte) (manager ? 1 : 0);
    }

    public Date getTimeJoined()
    {
        return timeJoined;
    }

    public void setTimeJoined(Date timeJoined)
    {
        this.timeJoined = timeJoined;
    }

    public Date getActive()
    {
        return active;
    }

    public void setActive(Date active)
    {
        this.active = active;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public boolean isOnline()
    {
        return online == 1;
    }

    public void setOnline(boolean online)
    {
        this.online = (byte) (online ? 1 : 0);
    }

    public String getPublicKey()
    {
        return publicKey;
    }

    public void setPublicKey(String publicKey)
    {
        this.publicKey = publicKey;
    }

    public String getSocketId()
    {
        return socketId;
    }

    public Date getDeleted()
    {
        return deleted;
    }

    public void setDeleted(Date deleted)
    {
        this.deleted = deleted;
    }

    public CompanyInfo getUserStatus()
    {
        return userStatus;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The superclass part must come first, matching super(in) in the Parcel constructor.
        super.writeToParcel( dest, flags );

        dest.writeString( firstName );
        dest.writeString( lastName );
        dest.writeString( image );
        dest.writeByte( manager );
        // Stores milliseconds, with -1 for null, matching the checks in the Parcel constructor.
        dest.writeLong( ( timeJoined != null ? timeJoined.getTime() : -1 ) );
        dest.writeByte( online );
        dest.writeLong( ( active != null ? active.getTime() : -1 ) );
        dest.writeString( publicKey );
        dest.writeString( socketId );
        dest.writeString( status );
        dest.writeLong( deleted != null ? deleted.getTime() : -1 );
        dest.writeSerializable( userStatus );
    }

    public User copy()
    {
        return new User( this );
    }

    public void mergeMissingFrom(User user)
    {
        // Merges only into the same user; a null argument or a different modelId leaves this
        // instance untouched.
        if (user == null || user.modelId != modelId) {
            return;
        }
        // Empty strings, null dates and -1 flags count as missing and are filled from the
        // argument; userStatus is never merged.
        if (firstName.isEmpty()) firstName = user.firstName;
        if (lastName.isEmpty()) lastName = user.lastName;
        if (image.isEmpty()) image = user.image;
        if (publicKey.isEmpty()) publicKey = user.publicKey;
        if (socketId.isEmpty()) socketId = user.socketId;
        if (status.isEmpty()) status = user.status;
        if (timeJoined == null) timeJoined = user.timeJoined;
        if (active == null) active = user.active;
        if (deleted == null) deleted = user.deleted;
        if (online == -1) online = user.online;
        if (manager == -1) manager = user.manager;
    }

    @Override
    public boolean isChanged(User other)
    {
        if (manager != other.manager) return true;
        if (!firstName.equals( other.firstName )) return true;
        if (!lastName.equals( other.lastName )) return true;
        if (!image.equals( other.image )) return true;
        if (online != other.online) return true;
        if (!status.equals( other.status )) return true;
        if (!publicKey.equals( other.publicKey )) return true;
        if (!socketId.equals( other.socketId )) return true;
        if (userStatus != null ? !userStatus.equals( other.userStatus ) : other.userStatus != null)
            return true;

        if (timeJoined != null ? other.timeJoined != null && timeJoined.compareTo( other.timeJoined ) != 0 :
                other.timeJoined != null) return true;

        if (active != null ? other.active != null && active.compareTo( other.active ) != 0 :
                other.active != null) return true;

        if (deleted != null ? other.deleted != null && deleted.compareTo( other.deleted ) != 0 :
                other.deleted != null) return true;

        return false;
    }

    /**
     * Checks differences, but ignores online state changes and the socketId
     */
    public boolean isSignificantlyChanged(User other)
    {
        if (manager != other.manager) return true;
        if (!firstName.equals( other.firstName )) return true;
        if (!lastName.equals( other.lastName )) return true;
        if (!image.equals( other.image )) return true;
        if (!status.equals( other.status )) return true;
        if (!publicKey.equals( other.publicKey )) return true;
        if (userStatus != null ? !userStatus.equals( other.userStatus ) : other.userStatus != null)
            return true;

        if (timeJoined != null ? other.timeJoined != null && timeJoined.compareTo( other.timeJoined ) != 0 :
                other.timeJoined != null) return true;

        // active is compared only for presence: two different non-null dates count as unchanged,
        // so a new last-activity time is not a significant change, but gaining or losing an active
        // date is.
        if (active != other.active)
            if (active == null || other.active == null)
                return true;

        if (deleted != null ? other.deleted != null && deleted.compareTo( other.deleted ) != 0 :
                other.deleted != null) return true;

        return false;
    }

    @Override
    public int compareTo(User another)
    {
        if (!User.class.isAssignableFrom( another.getClass() )) return 1;
        // Orders by descending modelId: comparing a user with id 5 to one with id 3 returns -1, so
        // id 5 sorts first.
        if (this.modelId > another.modelId) return -1;
        if (this.modelId < another.modelId) return 1;
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {

        if (obj == null) {
            return false;
        }
        // A User or any subclass with the same modelId is equal, regardless of its other fields.
        if (!User.class.isAssignableFrom( obj.getClass() )) {
            return false;
        }
        final User other = (User) obj;
        return this.modelId == other.modelId;
    }

    @Override
    public int hashCode()
    {
        // Derived from modelId alone, which keeps it consistent with equals.
        return 332 + (int) this.modelId;
    }
}
