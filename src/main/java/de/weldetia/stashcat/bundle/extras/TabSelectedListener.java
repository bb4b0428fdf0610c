/*
 * Moves the ViewPager to the page of whichever tab the user selects, the counterpart of
 * PageChangeListener.
 */
package de.weldetia.stashcat.bundle.extras;

import com.google.android.material.tabs.TabLayout;

class TabSelectedListener implements TabLayout.OnTabSelectedListener {

    final ShareFragment fragment;

    TabSelectedListener(ShareFragment shareFragment) {
        fragment = shareFragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab's position is used directly as the page index.
        fragment.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
