/*
 * Builds confirmation dialogs for leaving a channel and for withdrawing a membership request. Both
 * send the same ChannelActions.leaveChannel request for the given channel ID and differ only in
 * their texts and result listener. Declining or cancelling reports false to the optional callback.
 * Confirming passes the callback on to the listener object.
 */
package de.weldetia.stashcat.dialog;

import android.app.AlertDialog;
import android.content.Context;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.ChannelActions;
import de.weldetia.stashcat_api.params.channel.ChannelSelectParams;

public abstract class MembershipDialogs {

    /**
     * The confirming action sits on the negative button and the refusal on the neutral button;
     * back or an outside tap goes through the cancel listener.
     */
    public static void showLeaveChannelDialog(final Context context, final long channelID, final LeaveCallback callback) {
        new AlertDialog.Builder(context)
            .setOnCancelListener(dialog -> {
                // The callback may be null, and every path that reports a result checks for that.
                if (callback != null) {
                    callback.onResult(false);
                }
            })
            .setTitle(R.string.title_leave_channel)
            .setMessage(R.string.intro_leave_channel)
            .setNegativeButton(R.string.bn_do_leave_channel, (dialog, which) -> ChannelActions.leaveChannel(new ChannelSelectParams(channelID),
                new LeaveChannelListener(channelID, context, callback)))
            .setNeutralButton(R.string.bn_not_leave_channel, (dialog, which) -> {
                if (callback != null) {
                    callback.onResult(false);
                }
            })
            .create()
            .show();
    }

    /**
     * Withdrawing a request uses the same leaveChannel call as leaving, with
     * RevokeMembershipListener receiving the response.
     */
    public static void showRevokeMembershipDialog(Context context, final long channelID, final LeaveCallback callback) {
        new AlertDialog.Builder(context)
            .setOnCancelListener(dialog -> {
                if (callback != null) {
                    callback.onResult(false);
                }
            })
            .setTitle(R.string.title_revoke_membership_request)
            .setMessage(R.string.intro_revoke_membership_request)
            .setNegativeButton(R.string.bn_do_revoke_membership_request, (dialog, which) -> ChannelActions.leaveChannel(new ChannelSelectParams(channelID),
                new RevokeMembershipListener(channelID, context, callback)))
            .setNeutralButton(R.string.bn_not_revoke_membership_request, (dialog, which) -> {
                if (callback != null) {
                    callback.onResult(false);
                }
            })
            .create()
            .show();
    }


    public interface LeaveCallback {
        void onResult(boolean success);
    }

}
