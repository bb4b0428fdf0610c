/*
 * Handles the reply to the subscribed-channels request for the chat manager. On success the
 * returned users are cached, the channels go to processChats and the channel update time is
 * stored. On failure it falls back to the database copy when nothing is in memory, or else to the
 * channels already held.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SubscribedChannelsHandler implements ChannelCallbacks.SubscriptedChannelsListener {

    final ChatManager chatManager;
    final boolean isInitial;

    SubscribedChannelsHandler(ChatManager chatManager, boolean isInitial) {
        this.chatManager = chatManager;
        this.isInitial = isInitial;
    }

    @Override
    public void onSuccess(List<Channel> channels, List<User> users) {
        UserDataManager.INSTANCE.updateUsers((ArrayList<User>) users);

        chatManager.processChats(EntityType.Channel, channels, true, true);

        // Stored only on success, so a failed request leaves the previous time in place.
        App.getSettingsManager().getStorageTimeSettings().setChannelsUpdateTime(new Date());
    }

    @Override
    public void onError() {
        // With an empty channel map, the database copy is loaded and posted as the full list with
        // two empty lists, and then the finish signal carries isInitial.
        if (chatManager.channels.size() < 1) {
            chatManager.getChannelsFromDB();
            chatManager.signaliseChatsUpdated(EntityType.Channel, chatManager.getChatsArray(EntityType.Channel), new ArrayList<>(), new ArrayList<>(), false);
            chatManager.signaliseChatsUpdatedFinished(EntityType.Channel, isInitial);
        } else {
            // A snapshot of the map values, so processing works on a fixed list.
            ArrayList<de.weldetia.stashcat_api.model.base.BaseChat> currentChannelList = new ArrayList<>(chatManager.channels.values());

            chatManager.processChats(EntityType.Channel, currentChannelList, false, false);
        }

    }
}
