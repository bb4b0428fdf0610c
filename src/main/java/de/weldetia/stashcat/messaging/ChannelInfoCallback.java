/*
 * Handles the channel info reply for ChatEncryptionSetup. It stores the channel and its members,
 * then picks the next step from the channel's flags. A closed, unencrypted channel goes to the
 * upgrade check. An encrypted channel goes to the reset dialog, with its key decrypted by the
 * session's private key.
 */
package de.weldetia.stashcat.messaging;

import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Lambda-Ersatz für ChatEncryptionSetup.loadChannel()
 */
class ChannelInfoCallback implements ChannelCallbacks.ChannelInfoListener {

    final ChatEncryptionSetup owner;
    final long chatId;

    ChannelInfoCallback(final ChatEncryptionSetup ownerClass, final long id){
        owner = ownerClass;
        chatId = id;
    }

    @Override
    public void onSuccess(final Channel channel, final List<User> members) {
        DataHolder.INSTANCE.updateChannel(channel);
        UserDataManager.INSTANCE.updateUsers((ArrayList<User>) members);
        // An open, unencrypted channel matches neither branch, so nothing further happens for it.
        if (!channel.isEncrypted() && channel.isClosed()) {
            owner.checkEncryptionAndUpgrade(chatId, EntityType.Channel, channel.getMemberIds());
        } else if(channel.isEncrypted()){
            owner.showResetDialog(EntityType.Channel, chatId, channel.getKey(), channel.getDecryptedKey(owner.session.getAuthSettings().getPrivateKey()));
        }
    }

    @Override
    public void onError() {

    }

}
