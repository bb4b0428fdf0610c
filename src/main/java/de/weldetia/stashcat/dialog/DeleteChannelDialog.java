/*
 * Asks the user to confirm deleting a channel. Confirming archives it through ChannelActions with
 * a DeleteChannelListener that reports the outcome, while declining reports false at once.
 */
package de.weldetia.stashcat.dialog;

import android.app.AlertDialog;
import android.content.Context;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.ChannelActions;
import de.weldetia.stashcat_api.params.channel.ChannelIdParams;

public abstract class DeleteChannelDialog {

    /**
     * The confirm action sits on the negative button and the decline on the neutral one. Closing
     * the dialog by back press or a tap outside triggers neither, so the callback gets no result.
     */
    public static void show(Context context, final long channelId, final DeleteCallback deletedCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(context.getResources().getString(R.string.title_delete_channel));
        alertDialog.setMessage(context.getResources().getString(R.string.intro_delete_channel));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.bn_do_delete_channel), (dialog, i) -> {
            final ChannelIdParams params = new ChannelIdParams(channelId);
            // The request is archiveChannel, and its outcome reaches deletedCallback only through
            // DeleteChannelListener.
            ChannelActions.archiveChannel(params, new DeleteChannelListener(channelId, context, deletedCallback));
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getResources().getString(R.string.bn_not_delete_channel), (dialog, i) -> {
            // A null callback is allowed on every path.
            if (deletedCallback != null) {
                deletedCallback.onResult(false);
            }
        });
        alertDialog.show();
    }

    public interface DeleteCallback {
        void onResult(boolean result);
    }
}
