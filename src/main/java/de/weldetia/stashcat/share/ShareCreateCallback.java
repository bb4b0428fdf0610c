package de.weldetia.stashcat.share;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * A {@link FileCallbacks.CreateShareListener}, which shows a toast on errors and notifies {@link ShareActions.ShareListener}
 */
class ShareCreateCallback implements FileCallbacks.CreateShareListener {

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
     * Create a {@link ShareCreateCallback} with the given controller, id and flag
     *
     * @param owner the controller used for displaying toasts
     * @param id    an id used for notifying of function calls
     * @param flag  a flag used for notifying of function calls
     */
    ShareCreateCallback(ShareActions owner, long id, boolean flag) {
        this.owner = owner;
        this.id = id;
        this.flag = flag;
    }

    /**
     * Notify listener
     */
    @Override
    public void onSuccess(Share share) {
        StashLogger.debug(owner.tag, "onShareCreated ---> status: %s", share.getStatus());
        // Only the owner's listener is notified; no per-call listener is taken for create.
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> owner.listener.onShareChanged(id, flag, share));
    }

    /**
     * Display a toast
     */
    @Override
    public void onError() {
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> Toast.makeText(ShareCreateCallback.this.owner.activity,
                ShareCreateCallback.this.owner.activity.getText(R.string.error_occurred), Toast.LENGTH_SHORT).show());
    }
}
