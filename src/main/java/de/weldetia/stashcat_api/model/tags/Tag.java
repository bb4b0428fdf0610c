/*
 * Holds a tag's id, name and optional date, built from server JSON or restored from an Android
 * parcel, and compared by id and name. The value -1 marks an absent date, both in the JSON time
 * field and in the parcel.
 */
package de.weldetia.stashcat_api.model.tags;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Date;

public class Tag implements Parcelable {
    private long id;
    private String name;
    private Date date;

    public Tag() {
    }

    public Tag(JSONObject tags) {
        this.id = tags.optLong("id");
        this.name = tags.optString("name");
        // The -1 default marks a missing time, which leaves date null. For example, time 1500
        // (seconds) becomes Date(1500000) (milliseconds).
        long timestamp = tags.optLong("time", -1L);
        // time is given in seconds
        this.date = timestamp != -1L ? new Date(timestamp * 1000) : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // Writes milliseconds, with -1 for a null date, and the Parcel constructor reads the
        // fields back in this same order.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    protected Tag(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        long tmpDate = in.readLong();
        this.date = tmpDate != -1 ? new Date(tmpDate) : null;
    }

    public static final Parcelable.Creator CREATOR = new TagCreator();

    public Tag copy() {
        Tag tag = new Tag();
        tag.id = this.id;
        tag.name = this.name;
        // The Date instance is shared with the copy, not duplicated.
        tag.date = this.date;
        return tag;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (!Tag.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Tag other = (Tag) o;
        if ((this.id != other.id)) {
            return false;
        }
        if (((this.name != null) && (other.name != null)) ? !this.name.equals(other.name) : (this.name == null) && (other.name != null)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Only the id feeds the hash, truncated to int, so tags that are equal by id and name hash
        // alike. For example, id 7 gives 53*3+7 = 166.
        hash = 53 * hash + (int) (this.id);
        return hash;
    }
}
