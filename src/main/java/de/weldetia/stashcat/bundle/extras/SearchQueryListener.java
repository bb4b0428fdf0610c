/*
 * Filters the owning list's adapter by the search text as the user types.
 */
package de.weldetia.stashcat.bundle.extras;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final ChatListFragment listFragment;

    SearchQueryListener(ChatListFragment chatListFragment) {
        listFragment = chatListFragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Skips filtering while the last delivered list is empty.
        if (listFragment.items.size() > 0) {
            listFragment.getAdapter().filter(newText);
        }
        return false;
    }
}
