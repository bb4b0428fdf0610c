package de.weldetia.stashcat.chatlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.eventbus.Subscribe;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.CompanyDataManager;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NotiService;
import de.weldetia.stashcat.settings2.CompanyPreferences;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;

/*
 * Fragment to prepare the ViewPager with fragments for ChannelChats / ConversationChats, Files, Contacts and Notifications
 */
public class MainPagerFragment extends BaseFragment {

    public final static String TAG = "MainFragment";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    AppBarLayout appBarLayout;
    boolean appBarExpanded;
    FloatingActionButton floatingButton;
    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StashLogger.info(TAG, ">>>>>> onCreateView SaveInstanceState = %s", (savedInstanceState == null ? "null" : "not null"));
        setHasOptionsMenu(false);
        return inflater.inflate(R.layout.fragment_pager, container, false);
    }

    @Override
    public String getClassSimpleName() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StashLogger.debug(TAG, "onViewCreated");

        appBarLayout = getActivity().findViewById(R.id.appbar);
        // The app bar belongs to the activity, so this listener is added again each time the view
        // is created.
        appBarLayout.addOnOffsetChangedListener(new MainAppBarStateListener(this));

        // Build flavor check
        if ("standard".equals("files_only")) {
            setupSingleTab();
        } else {
            setupTabs();
        }

        DataHolder dataHolder = DataHolder.INSTANCE;
        StashLogger.info(TAG, ">>>>>> onViewCreated SaveInstanceState = %s", (savedInstanceState == null ? "null" : "not null"));

        // Setup user interface
        setupPager(view);

        setupFab();
        setupActionBar();
        // A company id of -1 means none is chosen yet. The company picker is shown, and only the
        // sticky managers are updated until one is selected.
        if (getSession().getCompanyPreferences().getCompanyId() == -1L) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.showCompany();
            }
            dataHolder.updateStickyManagers();
        } else {
            dataHolder.updateAll();
        }
        App.setPaused(true);
    }

    @Override
    public void onStop() {
        StashLogger.debug(TAG, "onStop");
        // Unregistered in onStop to match the registration in onStart, so no event reaches a
        // stopped fragment.
        ChatManager.getEventBus().unregister(this);
        NotiService.eventBus.unregister(this);
        NotificationDataManager.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        StashLogger.debug(TAG, "onStart");
        ChatManager.getEventBus().register(this);
        NotiService.eventBus.register(this);
        NotificationDataManager.getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 and NONE mark that no chat is open. onChatPushClicked relies on this to decide
        // whether to open the pushed chat.
        ChatManager.INSTANCE.setCurrentChatId(-1L, EntityType.NONE);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Badge indexes 0, 1 and 4 match the tab order in setupTabs and createFragments.
            activity.setTabBadge(0, ChatManager.INSTANCE.getUnreadChannels());
            activity.setTabBadge(1, ChatManager.INSTANCE.getUnreadConversations());
            activity.setTabBadge(4, NotificationDataManager.INSTANCE.getUnreadNotifications());
        }
        updateAvatar();
    }

    public boolean isAppBarExpanded() {
        return appBarExpanded;
    }

    /**
     * sets up viewpager listener to switch between tabs
     *
     * @param view fragment view
     */
    private void setupPager(View view) {
        if (getChildFragmentManager().getFragments() != null) {
            getChildFragmentManager().getFragments().clear();
        }
        viewPager = view.findViewById(R.id.pager);
        viewPager.removeAllViews();
        viewPager.destroyDrawingCache();
        viewPager.requestLayout();
        viewPager.invalidate();

        // Uses getFragmentManager() rather than the child manager. getCurrentTabFragment looks up
        // pages in the same manager, and both must stay the same.
        ViewPagerAdapter adapter = new ViewPagerAdapter(createFragments(), getFragmentManager());
        viewPager.setAdapter(adapter);

        if (((MainActivity) getActivity()) != null)
            viewPager.addOnPageChangeListener(new MainPagerFragment.PagerListener(((MainActivity) getActivity()).getTabBar()));
        // Every page is kept alive, so no tab fragment is destroyed when the user swipes away from
        // it.
        viewPager.setOffscreenPageLimit(adapter.getCount());

        bindPageSelection();
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the initial child fragments for the ViewPager
     */
    private ArrayList<Fragment> createFragments() {
        StashLogger.debug(TAG, "initializeViewpagerFragments");
        ArrayList<Fragment> fragments = new ArrayList<>();

        if ("standard".equals("files_only")) {
            fragments.add(new FilesFragment());
        } else {
            fragments.add(new ChannelsFragment());
            fragments.add(new ConversationsFragment());
            fragments.add(new ContactsFragment());
            fragments.add(new FilesFragment());
            fragments.add(new NotificationFragment());
        }
        return fragments;
    }

    /**
     * binds the TabLayout and the ViewPager using a custom method for switching to a tab
     */
    private void bindPageSelection() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            MainPagerFragment fragment = this;
            // Tab clicks in the activity's tab bar move the pager to the same position.
            activity.setTabChangedListener(position -> fragment.viewPager.setCurrentItem(position));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public FloatingActionButton getFloatingButton() {
        return floatingButton;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void updateAvatar() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {

            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                RoundedImageView mAvatar = bar.getCustomView().findViewById(R.id.iv_avatar);
                mAvatar.setFillColorResource(R.color.toolbar_background);
                CompanyPreferences companyPreferences = App.getAppComponent().getCompanyPreferences();
                Company company = CompanyDataManager.INSTANCE.getCompany(companyPreferences.getCompanyId());
                // The company icon is the placeholder when a company is known; otherwise the app
                // logo is used.
                int defaultPic = company != null ? R.drawable.ic_company_48dp : R.drawable.app_logo;
                TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(mAvatar);
                builder.placeholder(defaultPic);
                AvatarLoader.loadImage(builder.build(), company, false);
            }
        }
    }


    /**
     * sets up custom actionbar to show title / image
     */
    private void setupActionBar() {

        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            ActionBar bar = activity.getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(false);
                bar.setHomeAsUpIndicator(null);
                bar.setTitle(null);

                // The existing display options are kept, and the custom view flag is OR-ed in.
                bar.setDisplayOptions(bar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    bar.setCustomView(inflater.inflate(R.layout.custom_actionbar_main, null));
                    MainPagerFragment fragment = this;
                    RoundedImageView mAvatar = bar.getCustomView().findViewById(R.id.iv_avatar);
                    // getActivity() is read again on each click, so the activity current at that
                    // moment is used.
                    mAvatar.setOnClickListener(v -> ((MainActivity) fragment.getActivity()).showCompany());

                    titleView = bar.getCustomView().findViewById(R.id.ab_title);
                    titleView.setText(activity.getTitleText());
                }
            }
        }
    }

    /*
     * Setup for a single hidden files tab
     */
    private void setupSingleTab() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            tabLayout = activity.getTabBar();
            tabLayout.removeAllTabs();
            tabLayout.setVisibility(View.GONE);
            tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_files, getString(R.string.files), true));
        }
    }

    /**
     * prepares TabLayout, sets tab icons and titles
     */
    private void setupTabs() {
        StashLogger.debug(TAG, "setupTabBar");
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            tabLayout = activity.getTabBar();
            tabLayout.removeAllTabs();
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_channels, getString(R.string.channels), true));
            tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_chats, getString(R.string.chats), false));
            tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_contacts, getString(R.string.contacts), false));
            tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_files, getString(R.string.files), false));
            tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_notifications, getString(R.string.notification), false));
            // Only channels, chats and notifications get a badge layout, matching the setTabBadge
            // indexes.
            tabLayout.getTabAt(0).setCustomView(R.layout.custom_badged_tab);
            tabLayout.getTabAt(1).setCustomView(R.layout.custom_badged_tab);
            tabLayout.getTabAt(4).setCustomView(R.layout.custom_badged_tab);
        }
    }

    /**
     * create tab for tablayout
     *
     * @param tabLayout TabLayout the tab is created from
     * @param imgId     tab icon
     * @param title     tab title, stored as the tab's tag
     * @param selected  not used
     * @return TabLayout.Tab
     */
    private TabLayout.Tab createTab(TabLayout tabLayout, final int imgId, final String title, boolean selected) {
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setIcon(imgId);
        tab.setTag(title);
        return tab;
    }

    /*
     * FAB whose click is handled by the fragment of the current tab
     */
    private void setupFab() {
        Activity activity = getActivity();
        if (activity != null) {
            floatingButton = activity.findViewById(R.id.floatingButton);
            floatingButton.setImageResource(R.drawable.ic_add_white_24px);
            floatingButton.setRippleColor(Color.parseColor("#80FFFFFF"));
            MainPagerFragment fragment = this;
            floatingButton.setOnClickListener(v -> {
                BaseRecyclerFragment currentTabFragment = fragment.getCurrentTabFragment();
                if (currentTabFragment != null) {
                    currentTabFragment.onFabClick(v);
                }
            });
        }
    }

    private BaseRecyclerFragment getCurrentTabFragment() {
        FragmentManager childFragmentManager = getFragmentManager();
        if (childFragmentManager != null) {
            // FragmentPagerAdapter tags its pages as "android:switcher:<pager id>:<position>". The
            // lookup depends on that scheme and on the manager given to the adapter.
            Fragment f = childFragmentManager.findFragmentByTag("android:switcher:" + R.id.pager + ":" + viewPager.getCurrentItem());
            if (f instanceof BaseRecyclerFragment) {
                return (BaseRecyclerFragment) f;
            }
        }
        return null;
    }

    /**
     * The FAB is shown only if the current tab wants it and the app bar is expanded. It stays
     * unchanged if the tab fragment is not found.
     */
    final void updateFabState() {
        BaseRecyclerFragment fragment = getCurrentTabFragment();
        if (fragment != null) {
            if (fragment.showsFab() && appBarExpanded) {
                floatingButton.show();
            } else {
                floatingButton.hide();
            }
        }
    }


    public class ViewPagerAdapter extends FragmentPagerAdapter {
        final ArrayList<Fragment> fragments;

        ViewPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            StashLogger.debug(TAG, ">>>>>> getItem pos = %d", position);
            // Positions are wrapped modulo the list size. With 5 pages, position 7 returns page 2.
            // An empty list would throw.
            return fragments.get(position % fragments.size());
        }


        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private class PagerListener implements ViewPager.OnPageChangeListener {

        final TabLayout tabLayout;

        PagerListener(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Moves the tab indicator along with the swipe offset.
            tabLayout.setScrollPosition(position, positionOffset, false);
        }

        @Override
        public void onPageSelected(int position) {
            StashLogger.debug(TAG, ">>>>>> onPageSelected pos = %d", position);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                BaseRecyclerFragment f = getCurrentTabFragment();
                tab.select();
                Object obj = tab.getTag();
                if (obj != null) {
                    // The tab's tag holds its title, which createTab stored, and it becomes the
                    // action bar title.
                    titleView.setText(obj.toString());
                }
                if (f != null) {
                    f.onTabSelected(position);
                }
            }
            MainPagerFragment.this.updateFabState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            StashLogger.debug(TAG, ">>>>>> onPageScrollStateChanged state = %d", state);
        }
    }

    @Subscribe
    public void unreadChannelsChanged(ChatManager.UnreadChannelsChangedEvent event) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setTabBadge(0, event.getUnreadCount());
        }
    }

    @Subscribe
    public void unreadConversationsChanged(ChatManager.UnreadConversationsChangedEvent event) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setTabBadge(1, event.getUnreadCount());
        }
    }

    @Subscribe
    public void unreadNotificationsChanged(NotificationDataManager.UnreadNotificationsChangedEvent event) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.setTabBadge(4, event.getCount());
        }
    }

    @Subscribe
    public void onChatPushClicked(NotiService.ChatPushClickedEvent event) {

        EntityType chatType = event.getType();
        long chatId = event.getChatId();
        if (getActivity() == null) {
            return;
        }
        // The chat from a push is opened only when no chat is already open.
        if (ChatManager.INSTANCE.getCurrentChatId() == -1L) {
            BaseChat selectedChat = null;
            switch (chatType) {
                case Channel:
                    selectedChat = ChatManager.INSTANCE.getChannel(chatId);
                    break;
                case Conversation:
                    selectedChat = ChatManager.INSTANCE.getConversation(chatId);
                    break;
            }
            if (selectedChat != null) {
                ((MainActivity) getActivity()).showChat(selectedChat);
            }
            if (App.isLocked()) {
                ActivityState.showLockScreen(getActivity());
            }
        }
    }
}
