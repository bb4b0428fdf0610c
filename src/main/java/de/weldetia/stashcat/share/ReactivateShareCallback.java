package de.weldetia.stashcat.share;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.jalvirio.stashcat.stashlog.StashLogger;

/** Callback für das Reaktivieren einer Freigabe,
 *  implementiert FileCallbacks.ReactivateShareListener */
class ReactivateShareCallback implements FileCallbacks.ReactivateShareListener{

    /** Instanz von ShareActions */
    final ShareActions owner;
    /** Referenz die an das Interface weitergereicht werden soll */
    final long shareId;

    /** Referenz die an das Interface weitergereicht werden soll */
    final boolean flag;

   /** Konstruktor
    * @param owner Instanz von ShareActions
    * @param shareId Referenz die an das Interface weitergereicht werden soll
    * @param flag Referenz die an das Interface weitergereicht werden soll
    * */
    ReactivateShareCallback(ShareActions owner, long shareId, boolean flag) {
        this.owner = owner;
        this.shareId = shareId;
        this.flag = flag;
    }

    @Override
    public void onSuccess(Share share) {
        // Runs on the network callback's thread; only logging happens before the hop to the UI
        // thread.
        StashLogger.d(owner.tag,"onShareReactivated ---> status: %s",share.getStatus());
        // The captured id and flag go to the listener unchanged, so it can find the row that
        // started the request.
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> owner.listener.onShareChanged(shareId,flag,share));
    }

    @Override
    public void onError() {
        // An error only produces a toast; the listener gets no call, so the share keeps showing as
        // revoked.
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> Toast.makeText(owner.activity, owner.activity.getText(R.string.error_occurred), Toast.LENGTH_SHORT).show());
    }
}
