package de.weldetia.stashcat.bundle.extras;

import com.google.android.material.tabs.TabLayout;

/**
 * Moves the pager to the tab the user selects; reselect and unselect need no action.
 */
class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    final ShareFragment fragment;

    TabSelectedListener(ShareFragment shareFragment) {
        fragment = shareFragment;
    }

    @Override
    public void a(TabLayout.Tab tab) {
        fragment.viewPager.setCurrentItem(tab.d());
    }

    @Override
    public void b(TabLayout.Tab tab) {

    }

    @Override
    public void c(TabLayout.Tab tab) {

    }
}
