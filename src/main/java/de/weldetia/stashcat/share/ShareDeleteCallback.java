package de.weldetia.stashcat.share;

import android.widget.Toast;

import common.data.DataObject;
import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * A {@link FileCallbacks.DeleteShareListener}, which shows a toast on errors and notifies {@link ShareActions.ShareListener}
 */
class ShareDeleteCallback implements FileCallbacks.DeleteShareListener {

    /**
     * The controller used for displaying toasts and getting listener
     */
    final ShareActions owner;

    /**
     * An id used for notifying of function calls
     */
    final long id;

    /**
     * A flag used for notifying of function calls
     */
    final boolean flag;

    /**
     * Create a {@link ShareDeleteCallback} with the given controller, id and flag
     *
     * @param owner the controller used for displaying toasts and getting listener
     * @param id    an id used for notifying of function calls
     * @param flag  a flag used for notifying of function calls
     */
    ShareDeleteCallback(ShareActions owner, long id, boolean flag) {
        this.owner = owner;
        this.id = id;
        this.flag = flag;
    }

    /**
     * Notify listener with an empty {@link Share}
     */
    @Override
    public void onSuccess() {
        StashLogger.debug(owner.tag, "onShareDeleted ---> status: null");
        // A deletion is reported as a change to a Share built from an empty DataObject, so
        // listeners must accept a share with no content.
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> owner.listener.onShareChanged(id, flag, new Share(new DataObject())));
    }

    /**
     * Display a toast
     */
    @Override
    public void onError() {
        // On failure the owner's listener is not called, so a pending state on the listener's side
        // is not cleared.
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> Toast.makeText(ShareDeleteCallback.this.owner.activity,
                ShareDeleteCallback.this.owner.activity.getText(R.string.error_occurred), Toast.LENGTH_SHORT).show());
    }
}
