/*
 * Wraps a Role as a parcelable, copyable list model on ChangeableBaseModel. Change detection and
 * ordering are handed to the Role, and the parcel carries the base class data followed by the
 * role.
 */
package de.weldetia.stashcat.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.user.Role;

public class RoleUIModel extends ChangeableBaseModel<RoleUIModel> implements Comparable<RoleUIModel> {
    public static final Parcelable.Creator<RoleUIModel> CREATOR = new RoleUIModelCreator();

    private Role role;

    @Override
    public long getId() {
        return modelId;
    }

    public Role getRole() {
        return role;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(role, flags);
    }

    @SuppressLint("ParcelClassLoader")
    RoleUIModel(@NonNull Parcel parcel) {
        super(parcel);

        role = parcel.readParcelable(Role.class.getClassLoader());
    }

    /**
     * The copy gets role.copy() rather than sharing this model's Role object, and it keeps the
     * same modelId.
     */
    private RoleUIModel(@NonNull RoleUIModel model) {
        super(model);
        modelId = model.modelId;
        role = model.role.copy();
    }

    @Override
    public RoleUIModel copy() {
        return new RoleUIModel(this);
    }

    @Override
    public boolean isChanged(@NonNull RoleUIModel model) {

        if (role.isChanged(model.role))
            return true;

        return false;
    }

    @Override
    public int compareTo(@NonNull RoleUIModel model) {
        return this.role.compareTo(model.getRole());
    }
}
