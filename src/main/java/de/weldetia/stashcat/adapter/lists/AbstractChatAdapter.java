/*
 * Base adapter for chat rows of one entity type. Rows sort favorites first, then by the reversed
 * natural order of MainListChat, and are searched by chat name. Subclasses set chatType, and
 * onLastMessageChanged uses it so that only rows of that type are rebuilt when a new last message
 * arrives.
 */
package de.weldetia.stashcat.adapter.lists;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.adapters.main.BindingViewHolder;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.model.MainListChat;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;

public abstract class AbstractChatAdapter extends ModelListAdapter<MainListChat, BindingViewHolder> {

    /**
     * NONE until a subclass constructor sets it; last-message events whose target type differs are
     * ignored.
     */
    protected EntityType chatType = EntityType.NONE;

    AbstractChatAdapter(ViewHolderClicks cl) {
        super(cl, MainListChat.class);
    }

    @Override
    protected int compareItems(MainListChat lhs, MainListChat rhs) {
        if (lhs.getChat().isFavorite() != rhs.getChat().isFavorite()) {
            return lhs.getChat().isFavorite() ? -1 : 1;
        } else {
            // The arguments are swapped, so rows with the same favorite flag sort in descending
            // MainListChat.compareTo order.
            return rhs.compareTo(lhs);
        }
    }

    @Override
    protected String getSearchText(MainListChat item) {
        return item.getChat().getName();
    }


    public void onLastMessageChanged(MessageManager.LastMessageChangedEvent event) {
        Message msg = event.getMessage();
        if (msg.getTargetType() != chatType) {
            return;
        }
        BaseChat chat = ChatManager.INSTANCE.getChat(msg.getTargetId(), msg.getTargetType());

        if (chat != null) {
            // Rebuilds the row from the current chat and its last message; an unknown chat leaves
            // the list untouched.
            updateItem(new MainListChat(chat, MessageManager.INSTANCE.getLastMessage(chat)));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.row_chat;
    }


}
