/*
 * Keeps MessageInfoBaseModel items in a SortedList and passes its changes on to the given
 * RecyclerView adapter. Order comes from compareTo, two items count as the same entry when their
 * hash codes match, and contents count as unchanged when isChanged returns false.
 */
package de.weldetia.stashcat.adapter.lists;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat.adapter.view_holder.message_info.MessageInfoBaseModel;

class MessageInfoDiffCallback extends SortedListAdapterCallback<MessageInfoBaseModel> {
    final MessageInfoAdapter owner;

    MessageInfoDiffCallback(MessageInfoAdapter messageInfoAdapter, RecyclerView.Adapter adapter) {
        super(adapter);
        this.owner = messageInfoAdapter;
    }

    @Override
    public int compare(MessageInfoBaseModel oldItem, MessageInfoBaseModel newItem) {
        return oldItem.compareTo(newItem);
    }


    @Override
    public boolean areContentsTheSame(MessageInfoBaseModel oldItem, MessageInfoBaseModel newItem) {
        return !oldItem.isChanged(newItem);
    }

    @Override
    public boolean areItemsTheSame(MessageInfoBaseModel oldItem, MessageInfoBaseModel newItem) {
        // Equal hash codes mark two objects as one entry, so a newer version with the same hash
        // replaces the old one in place rather than being added as a new row.
        return oldItem.hashCode() == newItem.hashCode();
    }
}
