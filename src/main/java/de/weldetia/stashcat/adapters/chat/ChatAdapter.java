/*
 * Base class for the channel and conversation lists of BaseChat items. It sorts with
 * UserChatComparator, searches by chat name, and reports a single layout id as the view type,
 * which subclasses inflate directly.
 */
package de.weldetia.stashcat.adapters.chat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.c.d.chat.BaseChatViewHolder;
import de.weldetia.stashcat.files.UserChatComparator;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;

public abstract class ChatAdapter extends ModelListAdapter<BaseChat, BaseChatViewHolder> {

    /**
     * Stays NONE until a subclass constructor sets it after calling super.
     */
    protected EntityType type = EntityType.NONE;

    protected ChatAdapter(ViewHolderClicks clicks) {
        super(clicks, BaseChat.class);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, and this layout id is what subclasses inflate in
        // onCreateViewHolder.
        return R.layout.row_user_selection;
    }

    @Override
    protected int compareItems(BaseChat o1, BaseChat o2) {
        return UserChatComparator.compareChats(o1, o2);
    }

    @Override
    protected String getSearchText(BaseChat data) {
        return data.getName();
    }
}
