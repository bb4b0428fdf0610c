/*
 * Routes the three kinds of click on a list row to the fragment: a button click to onViewScrolled,
 * a long click to onViewChanged and a plain click to onItemAction.
 */
package de.weldetia.stashcat.chatlist;

import android.view.View;

import de.weldetia.stashcat.adapters.ModelListAdapter;

class ViewHolderClickListener implements ModelListAdapter.ViewHolderClicks {
    final BaseRecyclerFragment fragment;

    ViewHolderClickListener(BaseRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemButtonClick(View v, int position, int id) {
        // Ignore clicks while a previous one is still being handled
        if (this.fragment.pendingLoad)
            return;

        // The flag lives on the fragment and is cleared once onViewScrolled returns, so only a
        // click that arrives during that call is dropped.
        this.fragment.pendingLoad = true;
        this.fragment.onViewScrolled(v, position, id);
        this.fragment.pendingLoad = false;
    }

    @Override
    public void onItemLongClick(View v, int position, int id) {
        this.fragment.onViewChanged(v, position, id);
    }

    @Override
    public void onItemClick(View v, int position, int id) {
        this.fragment.onItemAction(v, position, id);
    }
}
