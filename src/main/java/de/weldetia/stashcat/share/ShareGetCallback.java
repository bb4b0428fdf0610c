package de.weldetia.stashcat.share;

import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * A {@link FileCallbacks.GetShareListener}, which notifies {@link ShareActions.ShareListener}
 */
class ShareGetCallback implements FileCallbacks.GetShareListener {

    /**
     * The controller used for its activity and listener
     */
    final ShareActions owner;

    /**
     * A listener for calling new functions based on status changes
     */
    final ShareActions.ShareListener listener;

    /**
     * An id used for notifying of function calls
     */
    final long id;

    /**
     * A flag used for notifying of function calls
     */
    final boolean flag;

    /**
     * Create a {@link ShareGetCallback} with the given controller, listener, id and flag
     *
     * @param owner    the controller used for its activity and listener
     * @param listener a listener for calling new functions based on status changes
     * @param id       an id used for notifying of function calls
     * @param flag     a flag used for notifying of function calls
     */
    ShareGetCallback(ShareActions owner, ShareActions.ShareListener listener, long id, boolean flag) {
        this.owner = owner;
        this.listener = listener;
        this.id = id;
        this.flag = flag;
    }

    /**
     * Log the status and notify the listeners on the UI thread
     */
    @Override
    public void onSuccess(Share share) {
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> {
            StashLogger.debug(owner.tag, "onShareGet ---> status: %s", share.getStatus());
            if (listener != null) {
                listener.onShareChanged(id, flag, share);
            }
            // The per-call listener is optional, but the owner's listener is always called and
            // must not be null.
            owner.listener.onShareChanged(id, flag, share);
        });
    }

    /**
     * Call {@link ShareActions.ShareListener#onShareUpdated(long, boolean, ApiError)} with the stored variables if the title equals {@code no_permission}
     */
    @Override
    public void onError(ApiError e) {
        // Only no_permission errors reach the listeners; every other failure is dropped silently,
        // and these calls go through the UI thread.
        if (e.getTitle().equals("no_permission")) {
            ViewUtils.runOnUiThreadSafely(owner.activity, () -> {
                if (listener != null) {
                    listener.onShareUpdated(id, flag, e);
                }
                owner.listener.onShareUpdated(id, flag, e);
            });
        }
    }
}
