/*
 * Binds a conversation row: the data-bound fields come from BindingViewHolder, and the avatar is
 * then chosen from the member list. With exactly one member id the user is fetched from
 * UserDataManager and its avatar is loaded. With several ids the forum placeholder is used. With
 * none the chat placeholder stays and a null user is passed to AvatarLoader.
 */
package de.weldetia.stashcat.adapters.main;

import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.model.MainListChat;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;

public class ConversationViewHolder extends BindingViewHolder {
    public ConversationViewHolder(ViewDataBinding binding, ModelListAdapter.ViewHolderClicks clicks) {
        super(binding, clicks);
    }

    @Override
    public void bind(MainListChat model, boolean selected) {
        super.bind(model, selected);

        User user = null;
        // The cast assumes the model's chat is a Conversation; any other chat type throws
        // ClassCastException here.
        Conversation conv = (Conversation) model.getChat();
        final ArrayList<Long> memberIds = conv.getMemberIds();

        final TargetImageProperties.TargetImagePropertiesBuilder builder =
                new TargetImageProperties.TargetImagePropertiesBuilder(logoView);

        builder.placeholder(R.drawable.ic_chat_small);
        builder.beforeLoadCheck(() -> (this.selectedId == conv.getId()));

        if (memberIds.size() == 1) {
            user = UserDataManager.INSTANCE.getUser(memberIds.get(0));
        } else if (memberIds.size() > 1) {
            builder.placeholder(R.drawable.ic_forum_small);
        }

        AvatarLoader.loadImage(builder.build(), user, false);
    }

    @Override
    public void reset() {
        super.reset();
    }
}
