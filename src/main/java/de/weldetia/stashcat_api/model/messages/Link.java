/*
 * Holds a link's id, title, description, URL and time, filled from server JSON or a Parcel and
 * written back to a Parcel in the same field order. Equality compares id, title, description and
 * URL, but not time.
 */
package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonObject;

import org.json.JSONException;

public class Link implements Parcelable {

    private long id;
    private String title;
    private String description;
    private String url;
    private long time;

    public Link() {
    }

    /**
     * Only id has a default (-1 when absent); the other fields are read with get calls, which is
     * why the constructor is declared to throw JSONException.
     */
    public Link(ServerJsonObject jsonObject) throws JSONException {
        id = jsonObject.optLong("id", -1L);
        title = jsonObject.getString("title");
        description = jsonObject.getString("description");
        url = jsonObject.getString("url");
        time = jsonObject.getLong("time");
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, title, description, url, time.
     */
    protected Link(Parcel in) {
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        time = in.readLong();
    }

    public static final Creator<Link> CREATOR = new LinkCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeLong(time);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (!Link.class.isAssignableFrom(o.getClass())) {
            return false;
        }
        final Link other = (Link) o;
        if (this.id != other.id) {
            return false;
        }
        // Two nulls count as equal and one null as unequal; otherwise String.equals decides. The
        // same rule applies to description and url below.
        if ((this.title == null || other.title == null) ? (this.title != null || other.title != null) : !this.title.equals(other.title)) {
            return false;
        }
        if ((this.description == null || other.description == null) ? (this.description != null || other.description != null) : !this.description.equals(other.description)) {
            return false;
        }
        if ((this.url == null || other.url == null) ? (this.url != null || other.url != null) : !this.url.equals(other.url)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses only id and url, both of which equals compares, so equal links always hash alike.
        int hash = 3;
        hash = 53 * hash + (int) this.id;
        hash = 53 * hash + (this.url != null ? this.url.hashCode() : 0);
        return hash;
    }
}
