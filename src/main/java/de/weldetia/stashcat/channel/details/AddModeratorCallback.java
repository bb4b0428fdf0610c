/*
 * Handles the server's reply to promoting one user in the chat shown by a ChatInfoFragment. On
 * success the returned channel is checked on the UI thread and a long toast reports the result.
 * Only a confirmed promotion replaces the fragment's chat and redraws it.
 */
package de.weldetia.stashcat.channel.details;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.channel.Channel;

class AddModeratorCallback implements ChannelCallbacks.AddModeratorStatusListener {

    final ChatInfoFragment fragment;
    final long userId;

    AddModeratorCallback(ChatInfoFragment chatInfoFragment, long userId) {
        this.fragment = chatInfoFragment;
        this.userId = userId;
    }

    @Override
    public void onSuccess(final Channel channel) {
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), new Runnable() {
            public void run() {
                String string;
                // The reply counts as success only when a channel came back and its selected ids
                // now include the user. A null channel or a missing id gives the failure text, and
                // the fragment keeps its old chat.
                if (channel == null || !channel.getSelectedIds().contains(AddModeratorCallback.this.userId)) {
                    string = AddModeratorCallback.this.fragment.getResources().getString(R.string.info_promote_member_failure);
                } else {
                    string = AddModeratorCallback.this.fragment.getResources().getString(R.string.info_promote_member_success);
                    AddModeratorCallback.this.fragment.chatInfo.chat = channel;
                    AddModeratorCallback.this.fragment.refreshUi();
                }
                Toast.makeText(AddModeratorCallback.this.fragment.getActivity(), string, 1).show();
            }
        });
        // This runs on the calling thread, outside the posted runnable, so the refresh is
        // requested even when the check above reports failure.
        ChatManager.INSTANCE.updateChannel(this.fragment.chatId);
    }

    @Override
    public void onError() {
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), new Runnable() {
            public void run() {
                // 8 is View.GONE, so the progress bar is hidden only on error. The 1 passed to
                // makeText is Toast.LENGTH_LONG.
                AddModeratorCallback.this.fragment.progressBar5.setVisibility(8);
                Toast.makeText(AddModeratorCallback.this.fragment.getActivity(), AddModeratorCallback.this.fragment.getResources().getString(R.string.info_promote_member_failure), 1).show();
            }
        });
    }
}
