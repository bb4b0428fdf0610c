/*
 * Keeps a channel's only requesting user selected in the membership request dialog, so its answer
 * buttons stay usable.
 */
package de.weldetia.stashcat.chatlist;

import de.weldetia.stashcat.adapters.UserSelectionAdapter;
import de.weldetia.stashcat.adapter.SelectableListAdapter;

import java.util.Collection;

class UserUnselectedListener implements SelectableListAdapter.OnItemUnselectedListener
{
    final NotificationFragment fragment;
    /**
     * Holds the requesting users, not the current selection; its size decides whether a deselect
     * is undone.
     */
    final Collection selectedUsers;
    final UserSelectionAdapter selectionAdapter;

    UserUnselectedListener(NotificationFragment fragment, Collection selectedUsers, UserSelectionAdapter selectionAdapter)
    {
        this.fragment = fragment;
        this.selectedUsers = selectedUsers;
        this.selectionAdapter = selectionAdapter;
    }

    @Override
    public void onItemUnselected(long id, int position)
    {
        if (selectedUsers.size() == 1)
        {
            // the only requesting user always stays selected
            selectionAdapter.select(id);
        }
    }
}
