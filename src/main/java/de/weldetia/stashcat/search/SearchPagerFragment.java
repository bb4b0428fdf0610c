/*
 * Hosts the search screen: a search view, a ViewPager of search fragments, and a TabLayout that is
 * added to the activity's app bar rather than to this fragment's layout. The arguments decide the
 * tabs. Without a chat id there are channel, message and contact tabs; with one there are only
 * message and contact tabs. The pager's page count follows the tab count, and tabs and pages are
 * kept in step in both directions. onViewCreated must load the arguments before building the tabs
 * and build the tabs before the pager, since each step reads what the previous one set.
 */
package de.weldetia.stashcat.search;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.chat.SearchManager;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat_api.model.enums.EntityType;

public class SearchPagerFragment extends BaseFragment {
    /**
     * Created in setupTabs and placed in the activity's app bar while this view exists.
     */
    private TabLayout tabLayout;

    //Data
    long   chatId     = 0;
    /**
     * Stays null when no "type" argument is given.
     */
    EntityType searchType = null;

    ViewPager       pager;
    protected ViewPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_pager_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialised each time the view is created, before any page exists.
        SearchManager.INSTANCE.init();

        loadArguments();
        setupTabs();
        setupViewPager(view);
        setupSearchView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-tints on resume: unselected icons get the inactive multiply tint and the selected
        // icon is cleared, so the icons match the current selection.
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getIcon() != null) {
                if (!tab.isSelected()) {//show just an inactive style
                    tab.getIcon().setColorFilter(Color.parseColor("#3A688C"), PorterDuff.Mode.MULTIPLY);
                } else {//clear color filter for the active tab
                    tab.getIcon().clearColorFilter();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The tab layout lives in the activity's app bar, so it is removed here; otherwise each
        // re-created view would add another row of tabs.
        if (tabLayout != null && tabLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) tabLayout.getParent()).removeView(tabLayout);
        }
        super.onDestroyView();
    }

    /**
     * Returns the active search Fragment to the caller.
     */
    final BaseSearchFragment getCurrentFragment() {
        // the pager adapter tags its pages with the pager id and the page position
        String fragmentTag =  "android:switcher:" + R.id.pager_search + ":" + pager.getCurrentItem();
        // Returns null when the page at the current position has not been created yet or is not a
        // search fragment.
        Fragment page = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (page instanceof BaseSearchFragment)
            return (BaseSearchFragment) page;
        return null;
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getLong returns 0 for a missing key, so without "chatID" the search covers
            // all chats.
            chatId = args.getLong("chatID");
            searchType = EntityType.findByKey(args.getString("type"));
        }
    }

    private void setupSearchView(View root) {
        SearchView searchView = root.findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    private void setupViewPager(View root) {
        pager = root.findViewById(R.id.pager_search);
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        pagerAdapter.notifyDataSetChanged();

        pager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one attached, which covers every
        // page of the at most three tabs.
        pager.setOffscreenPageLimit(3);
        // Pager swipes move and select tabs, and tab selection is handled by the SearchTabListener
        // added below.
        pager.addOnPageChangeListener(new PagerListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new SearchTabListener(this));
    }

    private void setupTabs() {
        ActionBar actionBar = ((TopBarActivity) getActivity()).getSupportActionBar();
        // Without a support action bar, no tabs are built.
        if(actionBar == null) return;

        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.search));
        actionBar.setElevation(0.0F);

        LinearLayout layout = ((TopBarActivity) getActivity()).getAppBarLayout();
        // A new TabLayout is created each time and is added to the app bar at the end of this
        // method.
        tabLayout = new TabLayout(getActivity());
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.VISIBLE);
        // For example, chatId 0 gives the tabs channels, messages and contacts, while chatId 42
        // gives only messages and contacts.
        if (chatId == 0) {//no specific chat
            // The channel tab is first and starts out active, so it gets no tint.
            TabLayout.Tab chatsTab = createTab(tabLayout, R.drawable.ic_hashtag_big, getString(R.string.channels), true);
            tabLayout.addTab(chatsTab);
        }

        TabLayout.Tab messagesTab   = createTab(tabLayout, R.drawable.ic_chat_bubble_white_24px, getString(R.string.messages), false);
        TabLayout.Tab contactsTab   = createTab(tabLayout, R.drawable.ic_person_big, getString(R.string.contacts), false);

        tabLayout.addTab(messagesTab);
        tabLayout.addTab(contactsTab);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.white));

        // Attached to the activity's app bar layout; onDestroyView removes it again.
        layout.addView(tabLayout);
    }

    private TabLayout.Tab createTab(TabLayout layout, int icon, String name, boolean active) {
        TabLayout.Tab tab = layout.newTab();
        // The resource icon is replaced below by a drawable that may be tinted, and the tag
        // carries the tab's display name.
        tab.setIcon(icon);
        tab.setTag(name);
        Drawable iconDrawable = ContextCompat.getDrawable(getContext(), icon);
        if (!active) {
            // Inactive tabs are dimmed with a multiply colour filter, the same tint onResume
            // applies.
            iconDrawable.setColorFilter(Color.parseColor("#3A688C"), PorterDuff.Mode.MULTIPLY);
        }
        tab.setIcon(iconDrawable);
        return tab;
    }

    private class PagerListener implements ViewPager.OnPageChangeListener {

        final TabLayout tabLayout;

        PagerListener(TabLayout layout) {
            this.tabLayout = layout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Moves the indicator along with the drag offset; false leaves the selected text
            // unchanged.
            this.tabLayout.setScrollPosition(position, positionOffset, false);
        }

        @Override
        public void onPageSelected(int position) {
            // getTabAt returns null for a position out of range, and then nothing is selected;
            // select also notifies the tab layout's selected listeners.
            TabLayout.Tab tab = this.tabLayout.getTabAt(position);
            if (tab != null) {
                tab.select();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Supplies the search fragment for each tab.
     */
    private class ViewPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // without the channel tab every page moves one position up
            if (chatId != 0) {
                // For example, inside a chat page 0 becomes 1 and yields MessageSearchFragment,
                // and page 1 becomes 2 and yields UserSearchFragment.
                ++i;
            }
            BaseSearchFragment fragment = null;
            switch (i) {
                case 0:
                    fragment = new ChannelSearchFragment();
                    break;
                case 1:
                    fragment = new MessageSearchFragment();
                    break;
                case 2:
                    fragment = new UserSearchFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count comes from the tabs, so setupTabs must have built them before the
            // adapter is queried.
            return tabLayout.getTabCount();
        }
    }

}
