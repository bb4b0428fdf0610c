/*
 * Receives the result of renaming a channel from a dialog. On success the returned channel
 * replaces the fragment's chat on the calling thread, and the UI thread then redraws the fragment
 * and dismisses the dialog. On error the dialog stays open and the name field shows the translated
 * server error.
 */
package de.weldetia.stashcat.channel.details;

import android.app.Dialog;
import android.widget.EditText;

import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.files.ServerMessageTranslator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.channel.Channel;

class RenameChannelCallback implements ChannelCallbacks.RenameChannelListener {

    final ChatInfoFragment fragment;
    final Dialog renameDialog;
    final EditText renameField;

    RenameChannelCallback(ChatInfoFragment chatInfoFragment, Dialog dialog, EditText editText) {
        this.fragment = chatInfoFragment;
        this.renameDialog = dialog;
        this.renameField = editText;
    }

    @Override
    public void onSuccess(Channel channel) {
        this.fragment.chatInfo.chat = channel;
        // The chat manager gets the new channel here only while the socket is disconnected. When
        // the socket is connected, this callback leaves the chat manager untouched.
        if (!SocketManager.isConnected()) {
            ChatManager.INSTANCE.updateChat(channel);
        }
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), () -> {
            this.fragment.refreshUi();
            this.renameDialog.dismiss();
        });
    }

    @Override
    public void onError(final ApiError amsError) {
        // The field is copied to a final local so the anonymous runnable can reach it on the UI
        // thread.
        final EditText editText = this.renameField;
        ViewUtils.runOnUiThreadSafely(this.fragment.getActivity(), new Runnable() {
            public void run() {
                ViewUtils.showFieldErrorText(editText, ServerMessageTranslator.translateError(amsError), 5000L);
            }
        });
    }
}
