/*
 * Chat row for conversations that loads an avatar into the logo through AvatarLoader after the
 * base bind. With exactly one member id, that user is looked up and passed. With several, a group
 * placeholder replaces the chat one and the user stays null. With none, the chat placeholder
 * stays.
 */
package de.weldetia.stashcat.c.d.chat;

import android.view.View;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;

/**
 * Viewholder für Conversation
 */
public class ConversationViewHolder extends BaseChatViewHolder {

    public ConversationViewHolder(View view, ModelListAdapter.ViewHolderClicks clicks) {
        super(view, clicks);
    }

    @Override
    public void bind(BaseChat chat, boolean isSelected) {
        super.bind(chat, isSelected);
        // Any chat that is not a Conversation throws ClassCastException here.
        Conversation conv = (Conversation) chat;
        ArrayList<Long> memberIds = conv.getMemberIds();

        TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(logo);
        builder.placeholder(R.drawable.ic_chat_small);
        // Skips the load if the holder was rebound or reset before it starts, since chatId changes
        // on each bind and reset.
        builder.beforeLoadCheck(() -> chatId == conv.getId());

        User user = null;
        if (memberIds.size() == 1) {
            user = UserDataManager.INSTANCE.getUser(memberIds.get(0));
        } else if (memberIds.size() > 1) {
            builder.placeholder(R.drawable.ic_forum_small);
        }

        AvatarLoader.loadUserImage(builder.build(), user, false);
    }
}
