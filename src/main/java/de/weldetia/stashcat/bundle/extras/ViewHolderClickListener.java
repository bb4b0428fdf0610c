/*
 * Routes clicks from a chat list's view holders to the owning ChatListFragment. Button taps go to
 * handleItemClick to toggle selection, plain taps go to onItemAction and long presses go to
 * onItemAltAction. The view id argument is not passed on.
 */
package de.weldetia.stashcat.bundle.extras;

import android.view.View;

import de.weldetia.stashcat.adapters.ModelListAdapter;

class ViewHolderClickListener implements ModelListAdapter.ViewHolderClicks {

    final ChatListFragment listFragment;

    ViewHolderClickListener(ChatListFragment chatListFragment) {
        listFragment = chatListFragment;
    }

    @Override
    public void onItemButtonClick(View view, int id, int position) {
        listFragment.handleItemClick(view, position);
    }

    @Override
    public void onItemClick(View view, int id, int position) {
        listFragment.onItemAction(view, position);
    }

    @Override
    public void onItemLongClick(View view, int id, int position) {
        listFragment.onItemAltAction(view, position);
    }
}
