/*
 * Lists conversations: sets the entity type to Conversation and builds a ConversationViewHolder
 * for each row, inflating the view type as a layout id.
 */
package de.weldetia.stashcat.adapters.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.c.d.chat.BaseChatViewHolder;
import de.weldetia.stashcat.c.d.chat.ConversationViewHolder;
import de.weldetia.stashcat_api.model.enums.EntityType;

public class ConversationAdapter extends ChatAdapter {

    public ConversationAdapter(ModelListAdapter.ViewHolderClicks clicks) {
        super(clicks);
        type = EntityType.Conversation;
    }

    @Override
    public BaseChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id from ChatAdapter.getItemViewType, so it can be passed straight
        // to inflate.
        return new ConversationViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), clicks);
    }
}
