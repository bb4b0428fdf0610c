/*
 * Receives the outcome of revoking a membership request for a channel and reports it to a
 * MembershipDialogs.LeaveCallback. Success removes the channel's chat from ChatManager, then shows
 * the revoke success toast and reports true. Failure shows the failure toast and reports false.
 * The UI steps go through ViewUtils.runOnUiThreadSafely with no activity and use the caller's
 * Context.
 */
package de.weldetia.stashcat.dialog;

import android.content.Context;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.OperationCallbacks;
import de.weldetia.stashcat_api.model.enums.EntityType;

final class RevokeMembershipListener implements OperationCallbacks.SimpleListener {

    final long channelId;
    final Context context;
    final MembershipDialogs.LeaveCallback callback;

    RevokeMembershipListener(long channelId, Context callerContext, MembershipDialogs.LeaveCallback leaveCallback) {
        this.channelId = channelId;
        this.context = callerContext;
        this.callback = leaveCallback;
    }

    @Override
    public void onSuccess() {
        // The chat is removed on the callback's thread before the toast is scheduled, so it is
        // already gone when the callback sees true.
        ChatManager.INSTANCE.removeChat(EntityType.Channel, channelId);
        Context context = this.context;
        MembershipDialogs.LeaveCallback callback = this.callback;

        ViewUtils.runOnUiThreadSafely(null, () -> {
            // Only the toast strings differ from LeaveChannelListener; the callback type is
            // shared.
            Toast.makeText(context, context.getResources().getString(R.string.info_revoke_membership_request_success), Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onResult(true);
            }
        });
    }

    @Override
    public void onError() {
        // Failure leaves ChatManager untouched; only the failure toast and false are delivered.
        Context context = this.context;
        MembershipDialogs.LeaveCallback callback = this.callback;
        ViewUtils.runOnUiThreadSafely(null, () -> {
            Toast.makeText(context, context.getResources().getString(R.string.info_revoke_membership_request_failure), Toast.LENGTH_LONG).show();
            if (callback != null) {
                callback.onResult(false);
            }
        });
    }
}
