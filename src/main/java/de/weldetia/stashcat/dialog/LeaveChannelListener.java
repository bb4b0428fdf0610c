/*
 * Receives the outcome of a leave-channel request for a MembershipDialogs.LeaveCallback. Success
 * removes the channel's chat from ChatManager, then shows a success toast and reports true.
 * Failure shows a failure toast and reports false. Both UI steps go through
 * ViewUtils.runOnUiThreadSafely with no activity and use the caller's Context.
 */
package de.weldetia.stashcat.dialog;

import android.content.Context;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.OperationCallbacks;
import de.weldetia.stashcat_api.model.enums.EntityType;

final class LeaveChannelListener implements OperationCallbacks.SimpleListener {

    final long channelId;
    final Context context;
    final MembershipDialogs.LeaveCallback callback;

    LeaveChannelListener(long channelId, Context callerContext, MembershipDialogs.LeaveCallback leaveCallback) {
        this.channelId = channelId;
        this.context = callerContext;
        this.callback = leaveCallback;
    }

    @Override
    public void onSuccess() {
        // Removal happens on the callback's thread before the toast is scheduled, so the chat is
        // already gone when the callback sees true.
        ChatManager.INSTANCE.removeChat(EntityType.Channel, channelId);
        Context context = this.context;
        MembershipDialogs.LeaveCallback callback = this.callback;


        ViewUtils.runOnUiThreadSafely(null, () -> {
            Toast.makeText(context, context.getResources().getString(R.string.info_leave_channel_success), Toast.LENGTH_LONG).show();
            // A null callback is allowed, and the toast still appears.
            if (callback != null) {
                callback.onResult(true);
            }
        });
    }

    @Override
    public void onError() {
        // Failure leaves ChatManager untouched.
        Context context = this.context;
        MembershipDialogs.LeaveCallback callback = this.callback;
        ViewUtils.runOnUiThreadSafely(null, () -> {
            Toast.makeText(context, context.getResources().getString(R.string.info_leave_channel_failure), Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onResult(false);
            }
        });
    }
}
