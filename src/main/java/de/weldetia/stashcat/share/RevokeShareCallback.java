package de.weldetia.stashcat.share;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.jalvirio.stashcat.stashlog.StashLogger;

/** Callback für das Widerrufen einer Freigabe,
 *  implementiert FileCallbacks.RevokeShareListener */
class RevokeShareCallback implements FileCallbacks.RevokeShareListener {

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
   RevokeShareCallback(ShareActions owner, long shareId, boolean flag) {
      this.owner = owner;
      this.shareId = shareId;
      this.flag = flag;
   }

   @Override
   public void onSuccess(Share share) {
      // Runs on the network callback's thread, so only logging happens here; the listener call is
      // posted to the UI thread below.
      StashLogger.d(owner.tag,"onShareRevoked     ---> status: %s",share.getStatus());

      // Passes on the id and flag captured at request time, not values from the returned share, so
      // the listener can match the reply to the row it asked about.
      ViewUtils.runOnUiThreadSafely(owner.activity, () -> owner.listener.onShareChanged(shareId,flag,share));
   }

   @Override
   public void onError() {
      // A failed revoke only shows a short toast; the listener is not told, so the row keeps its
      // previous state.
      ViewUtils.runOnUiThreadSafely(owner.activity, () -> Toast.makeText(owner.activity, owner.activity.getText(R.string.error_occurred), Toast.LENGTH_SHORT).show());
   }
}
