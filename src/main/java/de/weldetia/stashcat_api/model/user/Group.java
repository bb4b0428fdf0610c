/*
 * Models a user group with a name, description, member count, management flag and list of member
 * ids, filled from server JSON, an Android parcel or another group. Unset values use sentinels:
 * empty strings, and -1 for the id, the count and the management flag. merge relies on these
 * sentinels to fill gaps from a second group. isChanged compares two groups field by field, while
 * equality and hashing use only the id.
 */
package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;

public class Group extends ChangeableBaseModel<Group> implements Comparable<Group> {

    private String name = "";
    private String description = "";
    private int count = -1;
    /**
     * Tri-state flag: 1 means may manage, 0 means may not, and -1 means unknown.
     */
    private byte mayManage = -1;
    private ArrayList<Long> members = new ArrayList<>();
    private Date date;

    public Group() {
    }

    public Group(long id, String groupName, ArrayList<Long> members) {
        super.modelId = id;
        this.name = groupName;
        this.members = members;
    }

    /**
     * Reads in the same order writeToParcel writes, after the base fields. Members and the
     * management flag are not in the parcel, so they keep their initial values.
     */
    protected Group(Parcel in) {
        super(in);
        this.name = in.readString();
        this.description = in.readString();
        this.count = in.readInt();
        long tmp = in.readLong();
        this.date = tmp != -1 ? new Date(tmp) : null;
    }

    public Group(ServerJsonObject obj) {
        super(obj);
        super.modelId = obj.optInt("id", -1);
        this.name = obj.optString("name", "");
        this.description = obj.optString("description", "");
        this.count = obj.optInt("count", -1);
        try {
            // getBoolean throws when the key is missing or not a boolean, which leaves the flag at
            // -1 (unknown).
            mayManage = (byte) (obj.getBoolean("may_manage") ? 1 : 0);
        } catch (JSONException e) {
            mayManage = -1;
        }
        ServerJsonArray jsonArrayMembers = obj.optJSONArray("members");
        if (jsonArrayMembers != null) {
            members.ensureCapacity(jsonArrayMembers.length());
            for (int i = 0; i < jsonArrayMembers.length(); i++) {
                // Build a User object out of the json object
                User user = new User(jsonArrayMembers.optJSONObject(i));
                Long id = user.getId();
                // add the user's id to the members list
                members.add(id);
            }

            // The date is set to the current time only when a members array is present, and
            // otherwise stays null.
            date = new Date();
        }
        // A missing count falls back to the size of the member list. For example, no count and
        // three members gives count 3.
        if (count == -1 && members.size() > 0) {
            count = members.size();
        }

    }

    protected Group(Group group) {
        super(group);
        this.modelId = group.modelId;
        this.name = group.name;
        this.description = group.description;
        this.count = group.count;
        this.date = group.date;
    }

    @Override
    public long getId() {
        return modelId;
    }

    @Override
    public void setId(long id) {
        this.modelId = id;
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("WeakerAccess")
    public void setName(String name) {
        this.name = name;
    }

    @SuppressWarnings("WeakerAccess")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Long> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Long> members) {
        this.members = members;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public Group copy() {
        return new Group(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeInt(this.count);
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
    }

    /**
     * Fills from obj only the fields that are still empty or -1, and keeps any value already set
     * here. The members list is taken by reference, so both groups then share it.
     */
    public void merge(Group obj) {
        if (name == null || name.isEmpty()) {
            name = obj.name;
        }

        if (description == null || description.isEmpty()) {
            description = obj.description;
        }

        if (mayManage == -1) {
            mayManage = obj.mayManage;
        }

        if (members.isEmpty()) {
            members = obj.members;
        }

        if (count == -1) {
            count = obj.count;
        }
    }

    @Override
    public boolean isChanged(Group g) {
        if (mayManage != g.mayManage) {
            return true;
        }

        if (!name.equals(g.name)) {
            return true;
        }

        if (!description.equals(g.description)) {
            return true;
        }

        if (count != g.count) {
            return true;
        }

        if (members.size() != g.members.size()) {
            return true;
        }

        // Lists of the same size are checked for overlap: copy ours, keep only the ids found in g,
        // and report a change if fewer than g's size remain. For example, [1,2] against [1,3]
        // retains [1], and size 1 against 2 means changed.
        if (g.members.size() > 0) {
            ArrayList<Long> tmpMembers = new ArrayList<>(members);
            tmpMembers.retainAll(g.members);

            return tmpMembers.size() != g.members.size();
        }

        return false;
    }

    @Override
    public int compareTo(Group o) {
        // Groups whose ids are both non-negative are ordered by name, ignoring case. Otherwise
        // they are ordered by id, so ids -1 and 5 give -1.
        if (modelId >= 0 && o.getId() >= 0)
            return name.compareToIgnoreCase(o.getName());
        if (modelId < o.getId())
            return -1;
        if (modelId > o.getId())
            return 1;
        return 0;
    }

    public static final Parcelable.Creator<Group> CREATOR = new GroupCreator();

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (!Group.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Group other = (Group) o;
        return this.modelId == other.modelId;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Hashes only the id, matching equals, with the long truncated to int. For example, id 7
        // gives 61*5+7 = 312.
        hash = 61 * hash + (int) (this.modelId);
        return hash;
    }
}
