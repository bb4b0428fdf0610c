/*
 * Receives the result of the channel archive request that DeleteChannelDialog starts. On success
 * it drops the channel from DataHolder, then shows a success toast and reports true. On failure it
 * shows a failure toast and reports false. The toast and callback go through
 * ViewUtils.runOnUiThreadSafely with no activity and use the caller's Context for resources.
 */
package de.weldetia.stashcat.dialog;

import android.content.Context;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.OperationCallbacks;

final class DeleteChannelListener implements OperationCallbacks.SimpleListener {

    final long channelId;
    final Context context;
    final DeleteChannelDialog.DeleteCallback callback;

    DeleteChannelListener(long channelId, Context callerContext, DeleteChannelDialog.DeleteCallback deletedCallback) {
        this.channelId = channelId;
        this.context = callerContext;
        this.callback = deletedCallback;
    }

    @Override
    public void onSuccess() {
        // The channel is removed from DataHolder on the callback's own thread, before anything is
        // handed over for the UI.
        DataHolder.INSTANCE.removeChannel(channelId);
        Context context = this.context;
        DeleteChannelDialog.DeleteCallback callback = this.callback;

        ViewUtils.runOnUiThreadSafely(null, () -> {
            Toast.makeText(context, context.getResources().getString(R.string.info_delete_channel_success), Toast.LENGTH_LONG).show();
            // A null callback is allowed, and the toast appears either way.
            if (callback != null) {
                callback.onResult(true);
            }
        });
    }

    @Override
    public void onError() {
        // Failure leaves DataHolder untouched; only the failure toast and false are delivered.
        Context context = this.context;
        DeleteChannelDialog.DeleteCallback callback = this.callback;
        ViewUtils.runOnUiThreadSafely(null, () -> {
            Toast.makeText(context, context.getResources().getString(R.string.info_delete_channel_failure), Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onResult(false);
            }
        });
    }
}
