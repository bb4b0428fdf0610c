package de.weldetia.stashcat_api.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.spongycastle.util.encoders.DecoderException;
import org.spongycastle.util.encoders.Hex;

/**
 * BaseChat class
 */
public abstract class BaseChat extends ChangeableBaseModel<BaseChat> implements Comparable, Parcelable {

    /**
     * Member ids are kept sorted by the copy constructor and setMemberIds; the JSON constructor
     * leaves the list empty for subclasses to fill.
     */
    protected ArrayList<Long> memberIds = new ArrayList<>();
    /**
     * Tri-state flag: 1 true, 0 false, -1 unknown. mergeFrom only fills fields still at -1, so -1
     * must stay distinct from false.
     */
    protected byte encrypted = -1;
    protected String key;
    protected Date mutedUntil;
    protected String name = "";
    protected byte favorite = -1;
    protected Date lastAction;
    protected int unreadCount;
    protected Date creationDate;
    protected Date lastChangeDate;

    public BaseChat() {
    }

    /**
     * Create a BaseChat from a parcel
     *
     * @param in parcel
     */
    protected BaseChat(Parcel in) {
        // Read order must match writeToParcel exactly: superclass fields, unread count, members,
        // encrypted, key, muted, last action, name, creation, last change, favorite.
        super(in);
        unreadCount = in.readInt();

        in.readList(memberIds, getClass().getClassLoader());
        encrypted = in.readByte();
        key = in.readString();
        long muted = in.readLong();
        // -1 marks a null date, so a Date at exactly -1 ms would come back as null.
        mutedUntil = muted != -1 ? new Date(muted) : null;
        long actionDate = in.readLong();
        lastAction = actionDate != -1 ? new Date(actionDate) : null;
        name = in.readString();
        long createDate = in.readLong();
        creationDate = createDate != -1 ? new Date(createDate) : null;
        long changeDate = in.readLong();
        lastChangeDate = changeDate != -1 ? new Date(changeDate) : null;
        favorite = in.readByte();

        // writeString(null) reads back as null, so the name is reset to keep the non-null default.
        if (name == null)
            name = "";
    }

    /**
     * Create a new BaseChat from the given one
     *
     * @param chat BaseChat to copy
     */
    protected BaseChat(BaseChat chat) {
        if (chat != null) {
            super.modelId = chat.modelId;
            lastAction = chat.lastAction;
            unreadCount = chat.unreadCount;
            encrypted = chat.encrypted;
            key = chat.key;
            mutedUntil = chat.mutedUntil;
            memberIds = new ArrayList<>(chat.memberIds);
            // The copy is sorted so isChanged and other list comparisons see a stable order.
            Collections.sort(memberIds);
            name = chat.name;
            favorite = chat.favorite;
            creationDate = chat.creationDate;
            lastChangeDate = chat.lastChangeDate;
        }
    }

    /**
     * Create new BaseChat from the given JSON object
     *
     * @param chat JSON object to parse BaseChat from
     */
    public BaseChat(JSONObject chat) {
        super(chat);
        if (chat != null) {

            // The server timestamps below are in seconds and are multiplied by 1000 for Date.
            super.modelId = chat.optLong("id", -1L);
            try {
                // A missing or non-boolean "encrypted" leaves the flag unknown (-1) instead of
                // false.
                encrypted = (byte) (chat.getBoolean("encrypted") ? 1 : 0);
            } catch (JSONException ex) {
                encrypted = -1;
            }
            if (isEncrypted()) {
                final String key = chat.optString("key");
                try {
                    // The server sends the key Base64 encoded; it is stored as hex because
                    // decryptKey hex-decodes it. On bad Base64 the key stays null.
                    this.key = Hex.toHexString(Base64.decode(key, Base64.DEFAULT));
                } catch (IllegalArgumentException e) {
                    StashLogger.error("BaseChat", "key encoding: ", e);
                }
            }
            name = chat.optString("name", "");
            long lastActionTimeStamp = chat.optLong("last_action", -1L);
            // A last_action of 1700000000 becomes new Date(1700000000000L).
            lastAction = lastActionTimeStamp != -1 ? new Date(lastActionTimeStamp * 1000) : null;
            if (chat.has("muted")) {
                long mutedTimeStamp = chat.optLong("muted", -1L);
                // A present but unreadable "muted" becomes the epoch, which isMutedAt treats as
                // not muted. An absent field leaves mutedUntil null.
                mutedTimeStamp = mutedTimeStamp == -1 ? 0 : mutedTimeStamp * 1000L;
                mutedUntil = new Date(mutedTimeStamp);
            }
            try {
                this.favorite = (byte) (chat.getBoolean("favorite") ? 1 : 0);
            } catch (JSONException e) {
                this.favorite = -1;
            } catch (Exception e) {
                StashLogger.error(BaseChat.class.getSimpleName(), "ups", e);
            }
            // The list is left empty here; subclasses fill it.
            memberIds = new ArrayList<>();
        } else {
            super.modelId = -1;
        }
    }

    /**
     * @return current unread count
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Set new unread count
     *
     * @param unreadCount new unread count
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * @return has current chat any unread messages?
     */
    public boolean hasUnread() {
        return unreadCount > 0;
    }

    /**
     * Return a list of memberIds saved in the chat
     *
     * @return list of memberIds
     */
    public ArrayList<Long> getMemberIds() {
        return memberIds;
    }

    /**
     * Set a new list of member ids and sort them
     *
     * @param memberIds new member ids
     */
    public void setMemberIds(ArrayList<Long> memberIds) {
        this.memberIds = memberIds;
        // Sorts in place, so the caller's list is reordered and then shared with this chat.
        Collections.sort(this.memberIds);
    }

    /**
     * @return is the current list of member ids greater then 1
     */
    public boolean hasMultipleMembers() {
        return memberIds.size() > 1;
    }

    /**
     * @return the chat name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the chat name
     *
     * @param name new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return is this chat encoded
     */
    public boolean isEncrypted() {
        return encrypted == 1;
    }

    /**
     * Set encryption status
     *
     * @param encrypted choose if encrypted
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = (byte) (encrypted ? 1 : 0);
    }

    /**
     * Set the encrypted key
     *
     * @param key encrypted key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return encrypted key for this chat
     */
    public String getKey() {
        return key;
    }

    /**
     * @return get the date until we are muted in this chat
     */
    public Date getMutedUntil() {
        return mutedUntil;
    }

    /**
     * Set the date until we are muted in this chat
     *
     * @param mutedUntil current muted status
     */
    public void setMutedUntil(Date mutedUntil) {
        this.mutedUntil = mutedUntil;
    }

    /**
     * @return is this chat muted
     */
    public boolean isMuted() {
        return isMutedAt(Calendar.getInstance());
    }

    public boolean isMutedAt(Calendar time) {
        // Muted only strictly before mutedUntil; at the exact instant the chat is no longer muted.
        return mutedUntil != null && time.getTime().getTime() < mutedUntil.getTime();
    }

    /**
     * @return is this chat marked as favorite
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    /**
     * @return is this chat pinned: favorites are pinned to the top of the chat lists
     */
    public boolean isPinned() {
        return isFavorite();
    }

    /**
     * Set the favorite status of this chat
     *
     * @param favorite favorite status
     */
    public void setFavorite(boolean favorite) {
        this.favorite = (byte)(favorite ? 1 : 0);
    }

    /**
     * @return the date of the last action in this chat
     */
    public Date getLastAction() {
        return lastAction;
    }

    /**
     * Set a new Date for the last action in this chat
     *
     * @param lastAction date of last action
     */
    public void setLastAction(Date lastAction) {
        this.lastAction = lastAction;
    }

    /**
     * @return Date of creation
     */
    public Date getCreationDate() {
        return creationDate;
    }

    /**
     * Set the date of the creation of this chat
     *
     * @param creationDate date of creation
     */
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * @return Date of last change
     */
    public Date getLastChangeDate() {
        return lastChangeDate;
    }

    /**
     * Set the date of last change
     *
     * @param lastChangeDate date of last change in this chat
     */
    public void setLastChangeDate(Date lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    @Override
    public boolean isChanged(BaseChat chat) {
        if (chat == null)
            return false;

        if (name == null ? chat.name != null : !name.equals(chat.name)) {
            return true;
        } else if (unreadCount != chat.unreadCount) {
            return true;
        } else if (key == null ? chat.key != null : !key.equals(chat.key)) {
            return true;
        } else if (chat.memberIds.size() > 0) {
            if (memberIds.size() != chat.memberIds.size()) {
                return true;
            } else {
                ArrayList<Long> tmp = new ArrayList<>(memberIds);
                // With equal sizes, a smaller intersection means at least one id differs.
                // Duplicate ids can hide a difference.
                tmp.retainAll(chat.memberIds);
                if (tmp.size() != chat.memberIds.size())
                    return true;
            }
        }

        // Only a newer last action on the other chat counts as a change; an older one is ignored.
        if (lastAction != null && chat.lastAction != null ? chat.lastAction.after(lastAction) : chat.lastAction != null) {
            return true;
        } else if (mutedUntil != null && chat.mutedUntil != null ? chat.mutedUntil.compareTo(mutedUntil) != 0 : chat.mutedUntil != mutedUntil) {
            return true;
        } else return favorite != chat.favorite;
    }

    public boolean hasKeyChanged(BaseChat chat) {
        // Returns true when exactly one key is null or both differ. Throws if chat is null.
        return !(key == null && chat.key == null) && (key == null || !key.equals(chat.key));
    }

    /**
     * Return the decrypted key
     *
     * @param privateKey to decrypt the key
     * @return decrypted key or empty string
     */
    public String getDecryptedKey(PrivateKey privateKey) {
        // A key of 128 or fewer characters is treated as not holding an RSA encrypted key, and ""
        // is returned.
        if (isEncrypted() && key != null && privateKey != null && key.length() > 128) {
            return decryptKey(privateKey, key);
        }
        return "";
    }

    /**
     * Decrypt the given key with the given private key
     *
     * @param privateKey to decrypt the key
     * @param key        encrypted key
     * @return decrypted key as hex string
     */
    public static String decryptKey(PrivateKey privateKey, String key) {
        if (key != null && privateKey != null) {
            try {
                // The stored key is hex; the RSA plaintext is returned hex encoded. "" on bad hex
                // or a null result.
                byte[] bytePrivate = CryptoUtils.decryptRsa(Hex.decode(key), privateKey);
                if (bytePrivate != null) {
                    key = Hex.toHexString(bytePrivate);
                    return key;
                }
            } catch (DecoderException e) {
                StashLogger.error("Channel", "getDecryptedKey", e);
            }
        }
        return "";
    }

    public static String encryptKey(PublicKey key, byte[] bytePrivate) {
        // Empty or one-byte input returns "" without encrypting. The result is Base64 without line
        // breaks, matching what the JSON constructor decodes.
        if (bytePrivate != null && bytePrivate.length > 1 && key != null) {
            try {
                bytePrivate = CryptoUtils.encryptRsa(bytePrivate, key);
                if (bytePrivate != null)
                    return Base64.encodeToString(bytePrivate, Base64.NO_WRAP);
            } catch (DecoderException e) {
                StashLogger.error("Channel", "encryptedKey", e);
            }
        }
        return "";
    }

    /**
     * @return is this chat visible in the client
     */
    public boolean isVisible() {
        // Subclasses override this; plain chats are always visible.
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel layout read by BaseChat(Parcel); both must change
        // together.
        super.writeToParcel(dest, flags);
        dest.writeInt(unreadCount);

        // Writes the list and not a copy; nulls in it are written as-is.
        dest.writeList(memberIds);
        dest.writeByte(encrypted);
        dest.writeString(key);
        dest.writeLong(mutedUntil != null ? mutedUntil.getTime() : -1);
        dest.writeLong(lastAction != null ? lastAction.getTime() : -1);
        dest.writeString(name);
        dest.writeLong(creationDate != null ? creationDate.getTime() : -1);
        dest.writeLong(lastChangeDate != null ? lastChangeDate.getTime() : -1);
        dest.writeByte(favorite);
    }

    /**
     * @return entity type
     */
    public abstract EntityType getModelType();

    /**
     * Merge from the given chat
     *
     * @param chat to merge from
     */
    public void mergeFrom(BaseChat chat) {
        // Fills only fields that are still unknown, null or empty, so values already present on
        // this chat win. The list is shared, not copied.
        if (unreadCount == -1)
            unreadCount = chat.unreadCount;

        if (encrypted == -1)
            encrypted = chat.encrypted;

        if (memberIds == null || memberIds.isEmpty())
            memberIds = chat.memberIds;

        if (key == null || key.isEmpty())
            key = chat.key;

        if (mutedUntil == null)
            mutedUntil = chat.mutedUntil;

        if (lastAction == null)
            lastAction = chat.lastAction;

        if (name == null || name.isEmpty())
            name = chat.name;

        if (creationDate == null)
            creationDate = chat.creationDate;

        if (lastChangeDate == null)
            lastChangeDate = chat.lastChangeDate;

        if (favorite == -1)
            favorite = chat.favorite;
    }

    @Override
    public int compareTo(Object o) {

        int result = 0;

        // Non-chat objects compare as equal (0); a null argument throws.
        if (BaseChat.class.isAssignableFrom(o.getClass())) {
            final BaseChat chat = (BaseChat) o;

            Date thisLastAction = getLastAction();
            Date thatLastAction = chat.getLastAction();

            // A chat without a last action sorts before any chat that has one.
            if (thisLastAction == null && thatLastAction == null) {
                result = 0;
            } else if (thisLastAction == null) {
                result = -1;
            } else if (thatLastAction == null) {
                result = 1;
            } else {
                result = thisLastAction.compareTo(thatLastAction);
            }
        }

        return result;
    }

    public abstract BaseChat copy();
}
