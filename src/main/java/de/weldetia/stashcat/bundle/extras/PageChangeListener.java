/*
 * Keeps the tab strip in step with the ViewPager by selecting the matching tab for each page the
 * user reaches. TabSelectedListener handles the opposite direction.
 */
package de.weldetia.stashcat.bundle.extras;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final ShareFragment fragment;

    PageChangeListener(ShareFragment shareFragment) {
        fragment = shareFragment;
    }

    @Override
    public void onPageSelected(int position) {
        TabLayout.Tab tab = fragment.tabLayout.getTabAt(position);
        // getTabAt gives null for a position with no tab, so the check avoids a null dereference.
        if (tab != null) tab.select();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
