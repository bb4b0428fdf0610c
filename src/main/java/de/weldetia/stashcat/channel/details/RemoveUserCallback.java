/*
 * Handles the server's reply to removing one user from the chat shown by a ChatInfoFragment. A
 * long toast reports the result. Only a confirmed removal replaces the fragment's chat and redraws
 * it, and the chat manager is asked to refresh the channel either way.
 */
package de.weldetia.stashcat.channel.details;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.channel.Channel;

class RemoveUserCallback implements ChannelCallbacks.RemoveUserListener {

    final ChatInfoFragment fragment;
    final long userId;

    RemoveUserCallback(ChatInfoFragment chatInfoFragment, long userId) {
        this.fragment = chatInfoFragment;
        this.userId = userId;
    }

    @Override
    public void onSuccess(final Channel channel) {
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), new Runnable() {
            public void run() {
                String string;
                // Success means a channel came back and its member ids no longer contain the user.
                // If the user is still listed, the failure text is shown and the old chat stays.
                if (channel == null || channel.getMemberIds().contains(RemoveUserCallback.this.userId)) {
                    string = RemoveUserCallback.this.fragment.getResources().getString(R.string.info_revoke_member_failure);
                } else {
                    RemoveUserCallback.this.fragment.chatInfo.chat = channel;
                    string = RemoveUserCallback.this.fragment.getResources().getString(R.string.info_revoke_member_success);
                    RemoveUserCallback.this.fragment.refreshUi();
                }
                Toast.makeText(RemoveUserCallback.this.fragment.getActivity(), string, 1).show();
            }
        });
        // This is called on the calling thread after the runnable is posted, so it also runs when
        // removal is reported as failed.
        ChatManager.INSTANCE.updateChannel(this.fragment.chatId);
    }

    @Override
    public void onError() {
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), new Runnable() {
            public void run() {
                // 8 is View.GONE, and the 1 passed to makeText is Toast.LENGTH_LONG.
                RemoveUserCallback.this.fragment.progressBar5.setVisibility(8);
                Toast.makeText(RemoveUserCallback.this.fragment.getActivity(), RemoveUserCallback.this.fragment.getResources().getString(R.string.info_revoke_member_failure), 1).show();
            }
        });
    }
}
