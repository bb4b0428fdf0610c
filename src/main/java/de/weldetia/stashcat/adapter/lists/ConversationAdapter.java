/*
 * Chat adapter for conversations: chatType Conversation limits last-message updates to
 * conversation rows, which use data-bound ConversationViewHolders.
 */
package de.weldetia.stashcat.adapter.lists;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import de.weldetia.stashcat.adapters.main.ConversationViewHolder;
import de.weldetia.stashcat_api.model.enums.EntityType;

public class ConversationAdapter extends AbstractChatAdapter{
    public ConversationAdapter(ViewHolderClicks cl) {
        super(cl);
        chatType = EntityType.Conversation;
    }

    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row_chat layout id, passed in as viewType, through data binding.
        return new ConversationViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false), clicks);
    }
}
