/*
 * Orders sign-in server configurations by name for the SortedList in SignInAppAdapter, using
 * equals for identity and isChanged to detect content changes.
 */
package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat.model.ServerConfig;

class SignInAppCallback extends SortedListAdapterCallback<ServerConfig>
{
    final SignInAppAdapter adapter;

    SignInAppCallback( SignInAppAdapter adapter , RecyclerView.Adapter adapter1 )
    {
        super( adapter1 );
        this.adapter = adapter;
    }

    @Override
    public int compare( ServerConfig o1 , ServerConfig o2 )
    {
        // Sorts by name with String.compareTo, so every config needs a non-null name.
        return o1.getName().compareTo( o2.getName() );
    }

    @Override
    public boolean areContentsTheSame( ServerConfig oldItem , ServerConfig newItem )
    {
        // A false result makes SortedList rebind that row.
        return !oldItem.isChanged( newItem );
    }

    @Override
    public boolean areItemsTheSame( ServerConfig item1 , ServerConfig item2 )
    {
        return item1.equals( item2 );
    }
}
