/*
 * Handles the reply to a single-channel info request. The returned users go into the shared user
 * cache and the channel is handed to the chat manager. The optional listener then gets the
 * channel, or null when the request fails.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.List;

class ChannelInfoHandler implements ChannelCallbacks.ChannelInfoListener {

    final ChatManager chatManager;
    final ChatManager.ChatReceiveListener listener;

    ChannelInfoHandler(ChatManager chatManager, ChatManager.ChatReceiveListener listener) {
        this.chatManager = chatManager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(Channel channel, List<User> users) {
        // The cast requires the callback to deliver an ArrayList.
        UserDataManager.INSTANCE.updateUsers((ArrayList<User>) users);

        chatManager.updateChat(channel);
        if (listener != null) {
            listener.onChatReceived(channel);
        }
    }

    @Override
    public void onError() {
        if (listener != null) {
            listener.onChatReceived(null);
        }
    }
}
