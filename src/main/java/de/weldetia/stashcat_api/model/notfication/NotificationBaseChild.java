/*
 * Abstract, self-typed base for notification children, so copy and isChanged take the concrete
 * subclass; its constructors read nothing, leaving all state to subclasses.
 */
package de.weldetia.stashcat_api.model.notfication;

import android.os.Parcel;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

public abstract class NotificationBaseChild<Model extends NotificationBaseChild<Model>> extends ChangeableBaseModel<Model> {

    public NotificationBaseChild(ServerJsonObject jsonObject) {
    }

    protected NotificationBaseChild(NotificationBaseChild other) {
    }

    protected NotificationBaseChild(Parcel in) {
    }
}
