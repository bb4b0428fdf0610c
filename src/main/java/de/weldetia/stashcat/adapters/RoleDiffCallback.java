/*
 * Supplies the rules a SortedList of Role uses: order comes from Role.compareTo, two entries count
 * as the same item when equals holds, and their contents count as equal when isChanged reports no
 * change. The RecyclerView adapter passed to super receives the resulting change events.
 */
package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat_api.model.user.Role;

class RoleDiffCallback extends SortedListAdapterCallback<Role> {
    final RoleListAdapter adapter;

    RoleDiffCallback(RoleListAdapter messageListAdapter, RecyclerView.Adapter adapter) {
        super(adapter);
        this.adapter = messageListAdapter;
    }

    @Override
    public int compare(Role oldFile, Role newFile) {
        return oldFile.compareTo(newFile);
    }

    @Override
    public boolean areContentsTheSame(Role oldFile, Role newFile) {
        return !oldFile.isChanged(newFile);
    }

    @Override
    public boolean areItemsTheSame(Role oldFile, Role newFile) {
        return oldFile.equals(newFile);
    }
}
