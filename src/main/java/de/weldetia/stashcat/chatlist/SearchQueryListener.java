/*
 * Forwards every change of the search text to the fragment's onSearchQueryChanged. Both callbacks
 * return false, so the SearchView keeps its default handling, and a submit adds nothing beyond the
 * filtering already done while typing.
 */
package de.weldetia.stashcat.chatlist;

import androidx.appcompat.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {
    final BaseRecyclerFragment fragment;

    SearchQueryListener(BaseRecyclerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        this.fragment.onSearchQueryChanged(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
