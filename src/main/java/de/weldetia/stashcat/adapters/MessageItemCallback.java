/*
 * Connects the SortedList of messages to ChatAdapter. Order comes from Message.compareTo, identity
 * from equals, and content change from hasContentChanged. Because each row's grouping depends on
 * the message after it, moves and removals also rebind the neighbouring rows.
 */
package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat_api.model.messages.Message;

class MessageItemCallback extends SortedListAdapterCallback<Message>
{
    /**
     * Used to reach the adapter's `items` for bounds checks and to send the extra neighbour
     * notifications.
     */
    final ChatAdapter chatAdapter;

    MessageItemCallback( ChatAdapter chatAdapter , RecyclerView.Adapter adapter )
    {
        super( adapter );
        this.chatAdapter = chatAdapter;
    }

    @Override
    public int compare( Message o1 , Message o2 )
    {
        return o1.compareTo( o2 );
    }

    @Override
    public boolean areContentsTheSame( Message oldItem , Message newItem )
    {
        // A false result makes SortedList report a change, so that row is rebound.
        return !oldItem.hasContentChanged( newItem );
    }

    @Override
    public boolean areItemsTheSame( Message item1 , Message item2 )
    {
        return item1.equals( item2 );
    }

    @Override
    public void onMoved( int fromPosition , int toPosition )
    {
        // The moved row's neighbours may now group differently, so they are rebound after the move
        // notification.
        chatAdapter.notifyItemMoved( fromPosition , toPosition );
        // refresh the neighbouring items so their grouping is updated
        if ( fromPosition + 1 < chatAdapter.items.size() -1 )
        {
            chatAdapter.notifyItemChanged( fromPosition + 1 );
        }
        if ( fromPosition > 0 )
        {
            chatAdapter.notifyItemChanged( fromPosition - 1 );
        }
    }

    @Override
    public void onRemoved( int position , int count )
    {
        chatAdapter.notifyItemRangeRemoved( position , count );
        // Rebinds the items now on either side of the removed range so their grouping is updated.
        if ( position < chatAdapter.items.size() )
        {
            chatAdapter.notifyItemChanged( position );
        }
        if ( position > 0 )
        {
            chatAdapter.notifyItemChanged( position - 1 );
        }
    }
}
