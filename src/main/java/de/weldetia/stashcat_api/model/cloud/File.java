package de.weldetia.stashcat_api.model.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.enums.ResultStatus;
import de.weldetia.stashcat_api.model.enums.ScopeType;

import org.json.JSONObject;

import java.util.Date;

/**
 * A file or folder in the cloud of a user, channel, conversation or company.
 * The name includes the extension; ext holds the extension alone.
 */
public class File extends ChangeableBaseModel<File> implements Comparable<File> {

    /**
     * Android looks up the creator through a public static field with exactly this name.
     */
    public static final Parcelable.Creator<File> CREATOR = new FileCreator();

    private String name = "";
    private String ext = "";
    private String mime = "";
    private String md5 = "";
    /**
     * Size in kilobytes, as the server sends it.
     */
    private int size;
    private String size_string = "";
    private ScopeType type = ScopeType.UNKNOWN;
    /**
     * -1 marks an unknown id; mergeMissingFromOld fills ownerID only while it is -1.
     */
    private long type_id = -1;
    private long ownerID = -1;
    private long parent_id = -1;
    private boolean folder;
    private boolean deleted;
    private ResultStatus status = ResultStatus.UNKNOWN;
    /**
     * A non-null default keeps the getFlags call in isChanged off null.
     */
    private Permission permission = new Permission("");
    private Date uploaded;
    /**
     * URL of the preview image as sent by the server.
     */
    private String preview;
    /**
     * Base64 preview image kept on the device.
     */
    private String previewBase64;
    /**
     * As sent by the server, or set for files that stand for something else (a profile image, a
     * company logo).
     */
    private String downloadURL;
    private Date last_download;
    private long times_downloaded;
    private Date latestFolderContentUpdate;

    public File() {
        super();
    }

    /**
     * Reads a file or folder object of the server. Dates come in seconds.
     *
     * @param json the JSON of the file, may be null
     */
    public File(JSONObject json) {
        super(json);
        // A null json leaves every field at its default, with ids at -1.
        if (json == null) return;
        modelId = json.optLong("id", -1L);
        name = json.optString("name", "");
        ext = json.optString("ext", "");
        mime = json.optString("mime", "");
        md5 = json.optString("md5", "");
        size = json.optInt("size", 0);
        size_string = json.optString("size_string", "");
        type = ScopeType.findByKey(json.optString("type", ""));
        type_id = json.optLong("type_id", -1L);
        ownerID = json.optLong("owner_id", -1L);
        // An absent parent_id falls back to the "folder" key; e.g. {"folder": 12} gives parent 12,
        // and neither key gives -1.
        parent_id = json.optLong("parent_id", json.optLong("folder", -1L));
        // Folder objects carry no extension field; files always do, if only an empty one.
        folder = !json.has("ext");
        status = ResultStatus.findByKey(json.optString("status", ""));
        // Deleted is derived from the status alone, so both agree after parsing.
        deleted = status == ResultStatus.DELETED;
        permission = new Permission(json.optString("permission", ""));
        long uploadedSeconds = json.optLong("uploaded", -1L);
        // Seconds to milliseconds, e.g. 60 becomes 60000; an absent value, or a sent -1, leaves
        // uploaded null.
        uploaded = uploadedSeconds != -1L ? new Date(uploadedSeconds * 1000L) : null;
        // A null fallback lets mergeMissingFromOld tell an absent URL from an empty one.
        preview = json.optString("preview", null);
        downloadURL = json.optString("download_url", null);
        // previewBase64, last_download and latestFolderContentUpdate are not read from JSON; they
        // come from mergeMissingFromOld or the setters.
        times_downloaded = json.optLong("times_downloaded", 0L);
    }

    /**
     * Reads a file whose JSON does not name its scope, e.g. the files of a folder listing.
     *
     * @param json    the JSON of the file
     * @param type    scope of the file
     * @param type_id id of the user, channel, conversation or company the file belongs to
     */
    public File(JSONObject json, ScopeType type, long type_id) {
        // Overrides any type and type_id the JSON carried.
        this(json);
        this.type = type;
        this.type_id = type_id;
    }

    public File(File other) {
        super(other);
        modelId = other.modelId;
        name = other.name;
        ext = other.ext;
        mime = other.mime;
        md5 = other.md5;
        size = other.size;
        size_string = other.size_string;
        type = other.type;
        type_id = other.type_id;
        ownerID = other.ownerID;
        parent_id = other.parent_id;
        folder = other.folder;
        deleted = other.deleted;
        status = other.status;
        // Permission and the Date objects are shared with other, not duplicated, so mutating a
        // shared Date shows in both files.
        permission = other.permission;
        uploaded = other.uploaded;
        preview = other.preview;
        previewBase64 = other.previewBase64;
        downloadURL = other.downloadURL;
        last_download = other.last_download;
        times_downloaded = other.times_downloaded;
        latestFolderContentUpdate = other.latestFolderContentUpdate;
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the superclass part; a new field
     * needs the same position in both.
     */
    File(Parcel in) {
        super(in);
        name = in.readString();
        ext = in.readString();
        mime = in.readString();
        md5 = in.readString();
        size = in.readInt();
        size_string = in.readString();
        type = (ScopeType) in.readSerializable();
        type_id = in.readLong();
        ownerID = in.readLong();
        parent_id = in.readLong();
        // Booleans travel as one byte, 1 for true and 0 for false.
        folder = in.readByte() == 1;
        deleted = in.readByte() == 1;
        status = (ResultStatus) in.readSerializable();
        permission = in.readParcelable(Permission.class.getClassLoader());
        // writeSerializable(null) round-trips to null, so unset dates survive parceling.
        uploaded = (Date) in.readSerializable();
        preview = in.readString();
        previewBase64 = in.readString();
        downloadURL = in.readString();
        last_download = (Date) in.readSerializable();
        times_downloaded = in.readLong();
        latestFolderContentUpdate = (Date) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(ext);
        dest.writeString(mime);
        dest.writeString(md5);
        dest.writeInt(size);
        dest.writeString(size_string);
        dest.writeSerializable(type);
        dest.writeLong(type_id);
        dest.writeLong(ownerID);
        dest.writeLong(parent_id);
        dest.writeByte((byte) (folder ? 1 : 0));
        dest.writeByte((byte) (deleted ? 1 : 0));
        dest.writeSerializable(status);
        dest.writeParcelable(permission, flags);
        dest.writeSerializable(uploaded);
        dest.writeString(preview);
        dest.writeString(previewBase64);
        dest.writeString(downloadURL);
        dest.writeSerializable(last_download);
        dest.writeLong(times_downloaded);
        dest.writeSerializable(latestFolderContentUpdate);
    }

    @Override
    public File copy() {
        return new File(this);
    }

    /**
     * Takes the values the server does not send (the local preview, download data, folder sync
     * time) and the ones it left empty from the previously known state of the same file.
     *
     * @param old the known state, null for a new file
     */
    public void mergeMissingFromOld(File old) {
        // Without an old state the parsed values stand. Name, extension, size, folder, deleted,
        // status, permission and parent always come from the new state.
        if (old == null) return;
        if (previewBase64 == null) previewBase64 = old.previewBase64;
        if (preview == null) preview = old.preview;
        if (downloadURL == null) downloadURL = old.downloadURL;
        if (last_download == null) last_download = old.last_download;
        if (latestFolderContentUpdate == null) latestFolderContentUpdate = old.latestFolderContentUpdate;
        // Keeps the higher count, e.g. server 3 and old 5 keeps 5, so a lower server value never
        // reduces it.
        if (times_downloaded < old.times_downloaded) times_downloaded = old.times_downloaded;
        // An empty string counts as missing for mime and md5.
        if (mime.isEmpty()) mime = old.mime;
        if (md5.isEmpty()) md5 = old.md5;
        // Taken together so type_id stays the id of the scope in type.
        if (type == ScopeType.UNKNOWN) {
            type = old.type;
            type_id = old.type_id;
        }
        if (ownerID == -1) ownerID = old.ownerID;
        if (uploaded == null) uploaded = old.uploaded;
    }

    @Override
    public boolean isChanged(File other) {
        if (modelId != other.modelId) return true;
        if (folder != other.folder) return true;
        if (deleted != other.deleted) return true;
        if (parent_id != other.parent_id) return true;
        if (size != other.size) return true;
        if (status != other.status) return true;
        if (!name.equals(other.name)) return true;
        if (!ext.equals(other.ext)) return true;
        if (!size_string.equals(other.size_string)) return true;
        if (!md5.equals(other.md5)) return true;
        // Permissions compare by their flags, not by object.
        if (!permission.getFlags().equals(other.permission.getFlags())) return true;
        // Null-aware compare: two null previews are equal.
        if (preview != null ? !preview.equals(other.preview) : other.preview != null) return true;
        return previewBase64 != null ? !previewBase64.equals(other.previewBase64) : other.previewBase64 != null;
    }

    /**
     * Folders come before files, then the names in alphabetical order regardless of case.
     */
    @Override
    public int compareTo(File other) {
        if (folder != other.folder) return folder ? -1 : 1;
        int result = name.compareToIgnoreCase(other.name);
        // The id breaks ties, so names equal except for case, e.g. "a.txt" and "A.txt", still get
        // a fixed order.
        return result != 0 ? result : Long.compare(modelId, other.modelId);
    }

    /**
     * Files and folders have their own ids, so both the id and the kind must match.
     */
    @Override
    public boolean equals(Object o) {
        // Subclasses of File pass too; only id and kind decide equality.
        if (o == null || !File.class.isAssignableFrom(o.getClass())) return false;
        File other = (File) o;
        return modelId == other.modelId && folder == other.folder;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Folds the long id into an int the way Long.hashCode does, over the same fields as
        // equals.
        hash = 31 * hash + (int) (modelId ^ (modelId >>> 32));
        hash = 31 * hash + (folder ? 1 : 0);
        return hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasExtension() {
        // ext can be null through the setter or a parcel.
        return ext != null && !ext.isEmpty();
    }

    /**
     * @return the name without ".ext" at its end, e.g. "report" for "report.pdf"
     */
    public String getNameWithoutExt() {
        // A name not ending in ".ext" is returned whole, e.g. "README" with ext "md".
        if (hasExtension() && name.endsWith("." + ext)) {
            // The extra 1 drops the dot; e.g. "report.pdf" has length 10, ext "pdf" 3, giving
            // substring(0, 6).
            return name.substring(0, name.length() - ext.length() - 1);
        }
        return name;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getSize_string() {
        return size_string;
    }

    public void setSize_string(String size_string) {
        this.size_string = size_string;
    }

    public ScopeType getType() {
        return type;
    }

    public void setType(ScopeType type) {
        this.type = type;
    }

    public long getType_id() {
        return type_id;
    }

    public void setType_id(long type_id) {
        this.type_id = type_id;
    }

    public long getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(long ownerID) {
        this.ownerID = ownerID;
    }

    public long getParent_id() {
        return parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public ResultStatus getStatus() {
        return status;
    }

    public void setStatus(ResultStatus status) {
        this.status = status;
    }

    public Permission getPermission() {
        return permission;
    }

    public void setPermission(Permission permission) {
        this.permission = permission;
    }

    public Date getUploaded() {
        return uploaded;
    }

    public void setUploaded(Date uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * @return the base64 preview kept on the device, or null
     */
    public String getPreview() {
        return previewBase64;
    }

    public void setPreviewBase64(String previewBase64) {
        this.previewBase64 = previewBase64;
    }

    /**
     * @return the preview URL of the server, or null
     */
    public String getPreviewURLString() {
        return preview;
    }

    /**
     * @return the preview URL of the server, "" if there is none
     */
    public String getPreviewUrl() {
        return preview != null ? preview : "";
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * The download address is not stored on the device; without one from the server it is the
     * download path of the configured API host for this file, with the current client key.
     */
    public String getDownloadURL() {
        if (downloadURL != null) {
            return downloadURL;
        }
        // Built on every call, so it follows later changes of host, token and key; the result is
        // not stored in downloadURL.
        return "https://" + ApiConfig.getApiHost() + "/file/download?id=" + modelId
                + "&client_key=" + ApiConfig.getAccessToken() + "&device_id=" + ApiConfig.getUserKey();
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public Date getLast_download() {
        return last_download;
    }

    public void setLast_download(Date last_download) {
        this.last_download = last_download;
    }

    public long getTimes_downloaded() {
        return times_downloaded;
    }

    public void setTimes_downloaded(long times_downloaded) {
        this.times_downloaded = times_downloaded;
    }

    /**
     * @return when the content of this folder was last fetched, null if never
     */
    public Date getLatestFolderContentUpdate() {
        return latestFolderContentUpdate;
    }

    public void setLatestFolderContentUpdate(Date latestFolderContentUpdate) {
        this.latestFolderContentUpdate = latestFolderContentUpdate;
    }
}
