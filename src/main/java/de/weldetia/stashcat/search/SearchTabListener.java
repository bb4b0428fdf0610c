package de.weldetia.stashcat.search;

import com.google.android.material.tabs.TabLayout;

/**
 * Moves the search pager to the tab the user selects; the pager listener covers the other
 * direction. Unselect and reselect need no action.
 */
class SearchTabListener implements TabLayout.OnTabSelectedListener {

    final SearchPagerFragment fragment;

    SearchTabListener(SearchPagerFragment searchPagerFragment) {
        fragment = searchPagerFragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position is used as the page index, so tabs and pager pages must stay in the
        // same order.
        fragment.pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
