/*
 * Handles the server's reply to demoting one user in the chat shown by a ChatInfoFragment. The
 * result is checked on the UI thread and a long toast reports it. Only a confirmed demotion
 * replaces the fragment's chat and redraws it.
 */
package de.weldetia.stashcat.channel.details;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.channel.Channel;

class RemoveModeratorCallback implements ChannelCallbacks.RemoveModeratorStatusListener {

    final ChatInfoFragment fragment;
    final long userId;

    RemoveModeratorCallback(ChatInfoFragment chatInfoFragment, long userId) {
        this.fragment = chatInfoFragment;
        this.userId = userId;
    }

    @Override
    public void onSuccess(final Channel channel) {
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), new Runnable() {
            public void run() {
                String string;
                // This inverts the promote check. Success needs a returned channel whose selected
                // ids no longer contain the user. A null channel, or an id still present, is
                // reported as a failed demotion.
                if (channel == null || channel.getSelectedIds().contains(RemoveModeratorCallback.this.userId)) {
                    string = RemoveModeratorCallback.this.fragment.getResources().getString(R.string.info_demote_member_failure);
                } else {
                    string = RemoveModeratorCallback.this.fragment.getResources().getString(R.string.info_demote_member_success);
                    RemoveModeratorCallback.this.fragment.chatInfo.chat = channel;
                    RemoveModeratorCallback.this.fragment.refreshUi();
                }
                Toast.makeText(RemoveModeratorCallback.this.fragment.getActivity(), string, 1).show();
            }
        });
        // This runs right after posting the runnable, on the calling thread, whatever the check
        // decides.
        ChatManager.INSTANCE.updateChannel(this.fragment.chatId);
    }

    @Override
    public void onError() {
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), new Runnable() {
            public void run() {
                // 8 is View.GONE. The progress bar is reset only on error; the success path above
                // leaves it as it is.
                RemoveModeratorCallback.this.fragment.progressBar5.setVisibility(8);
                Toast.makeText(RemoveModeratorCallback.this.fragment.getActivity(), RemoveModeratorCallback.this.fragment.getResources().getString(R.string.info_demote_member_failure), 1).show();
            }
        });
    }
}
