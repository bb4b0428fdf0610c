/*
 * Chat adapter for channels: setting chatType to Channel limits last-message updates to channel
 * rows, and each row gets a data-bound ChannelViewHolder.
 */
package de.weldetia.stashcat.adapter.lists;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import de.weldetia.stashcat.adapters.main.BindingViewHolder;
import de.weldetia.stashcat.adapters.main.ChannelViewHolder;
import de.weldetia.stashcat_api.model.enums.EntityType;

public class ChannelAdapter extends AbstractChatAdapter {


    public ChannelAdapter(ViewHolderClicks cl) {
        super(cl);
        chatType = EntityType.Channel;
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row_chat layout id from getItemViewType, inflated through data binding.
        return new ChannelViewHolder(DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false), clicks);
    }
}
