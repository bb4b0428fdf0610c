/*
 * Tells a SortedList how to order and compare drawer items, and forwards the resulting inserts,
 * moves and changes to the given RecyclerView adapter.
 */
package de.weldetia.stashcat.adapter.lists;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat.adapter.view_holder.drawer.DrawerBaseModel;

class DrawerDiffCallback extends SortedListAdapterCallback<DrawerBaseModel> {
    final DrawerAdapter owner;

    DrawerDiffCallback(DrawerAdapter drawerAdapter, RecyclerView.Adapter adapterListUpdateCallback) {
        super(adapterListUpdateCallback);
        owner = drawerAdapter;
    }

    @Override
    public int compare(DrawerBaseModel o1, DrawerBaseModel o2) {
        return o1.compareTo(o2);
    }

    @Override
    public boolean areContentsTheSame(DrawerBaseModel oldItem, DrawerBaseModel newItem) {
        // Items count as unchanged unless isChanged reports a difference, which leads to a change
        // notification.
        return !oldItem.isChanged(newItem);
    }

    @Override
    public boolean areItemsTheSame(DrawerBaseModel item1, DrawerBaseModel item2) {
        // Identity rests on equal hash codes, so two items with the same hashCode are treated as
        // one entry.
        return item1.hashCode() == item2.hashCode();
    }

}
