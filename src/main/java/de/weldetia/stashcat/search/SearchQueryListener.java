package de.weldetia.stashcat.search;

import android.widget.SearchView;

import de.weldetia.stashcat.chat.SearchManager;
import de.weldetia.stashcat.model.SearchParameters;

/**
 * Runs the search for every text change, limited to the chat the pager was opened for. All pages
 * get their results through the SearchManager bus; the page shown is also told the new parameters,
 * so the message page can fetch older messages from the server.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {

    final SearchPagerFragment fragment;

    SearchQueryListener(SearchPagerFragment searchPagerFragment) {
        fragment = searchPagerFragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Offset 0: every change of the text starts again at the first result, within the pager's
        // chat and search type.
        SearchParameters parameters = new SearchParameters(newText, 0, fragment.chatId, fragment.searchType, null, null);
        SearchManager.INSTANCE.doSearch(parameters);
        // Null when the pager has no page shown; the bus still delivers the results to all
        // registered pages.
        BaseSearchFragment current = fragment.getCurrentFragment();
        if (current != null) {
            current.onSearchParametersChanged(parameters);
        }
        // false leaves the SearchView its default handling of the change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submit adds nothing, since the search already runs on each change.
        return false;
    }
}
