/*
 * Hosts the main tabbed screen. On creation it checks in the background whether a one-time push
 * hint dialog is due, starts push registration and temp-folder cleanup on the background pool,
 * inflates the layout, and adds the pager fragment unless the fragment manager is restoring one.
 * On pause, tab badges for channels, conversations and notifications are read from the chat and
 * notification managers and drawn into each tab's custom view on the UI thread. Secondary screens
 * open as TopBarActivity instances carrying a fragment class or an argument bundle. Notifications
 * are cleared on resume and pause, and the temp directory is deleted on destroy.
 */
package de.weldetia.stashcat.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.database.NotificationDao;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.bundle.CompanyFragment;
import de.weldetia.stashcat.bundle.CreateChannelFragment;
import de.weldetia.stashcat.fragments.ChannelOverviewFragment;
import de.weldetia.stashcat.bundle.UserSelectionFragment;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.channel.details.ChatInfoFragment;
import de.weldetia.stashcat.chatlist.ContactsFragment;
import de.weldetia.stashcat.chatlist.FilesFragment;
import de.weldetia.stashcat.chatlist.MainPagerFragment;
import de.weldetia.stashcat.preference.PreferenceFragment;
import de.weldetia.stashcat.search.SearchPagerFragment;
import de.weldetia.stashcat.settings.AboutFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.settings2.NotificationSettings;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Package-private so other code in the package can read it; within this file it is only
     * assigned, through setTabChangedListener.
     */
    TabChangedListener tabChangedListener;
    /**
     * Progress overlay looked up in startMainView; package-private and not otherwise used in this
     * file.
     */
    FrameLayout cloudProgress;
    protected String tag = getClass().getSimpleName();
    /**
     * Returned by getTitleText; nothing in this file assigns it, so it stays null unless set from
     * elsewhere in the package.
     */
    String title;

    private TabLayout tabBar;
    /**
     * Created with this activity during construction and attached to the tab bar in startMainView.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new MainTabSelectedListener(this);

    /**
     * A non-null saved state means the fragment manager will restore the pager fragment, so
     * startMainView is told not to add a second one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPushProblem();
        startMainView(savedInstanceState != null);
    }

    private void startMainView(boolean fragmentRunning) {
        StashLogger.info(tag, "------------------------ startMainView ------------------------");
        // The foreground flag is cleared here and set back to true in onBackPressed before the
        // activity is left.
        App.setForeground(false);
        // The lock check is skipped while the app is flagged as paused.
        if (!App.isPaused()) {
            ActivityState.checkLock(this);
        }

        // Push setup runs off the main thread: if not yet registered it tries to enable the push
        // service, otherwise it forces a push update.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            StashLogger.debug(tag, "isPushRegistered: %b", App.getAppComponent().getNotificationSettings().getPushRegistered());
            if (!App.getAppComponent().getNotificationSettings().getPushRegistered()) {
                StashLogger.info(tag, "Try to enable push");
                ComponentUtils.enablePushService(null);
            } else {
                ComponentUtils.forcePushUpdate();
            }
        });

        setContentView(R.layout.activity_main);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is kept closed and cannot be opened by a swipe.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        setupToolbar();
        tabBar = findViewById(R.id.tabBar);
        tabBar.addOnTabSelectedListener(tabSelectedListener);
        cloudProgress = findViewById(R.id.frameLayout_cloud_progress);

        // File deletion runs on the background pool so it does not delay the layout work below.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            boolean deleted = FileUtils.deleteRecursively(AppDirs.tmpDir);
            FileUtils.clearTempFolders();
            StashLogger.info(tag, "tmp dir deleted: %b", deleted);
        });

        // The pager is added only on a fresh start, tagged with its simple class name so it can be
        // found again by tag.
        if (!fragmentRunning) {
            BaseFragment fragment = new MainPagerFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, fragment, fragment.getClassSimpleName());
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        clearNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearNotifications();
        // Badge counts are pushed to tabs 0, 1 and 4 each time the activity pauses; tabs 2 and 3
        // never get a badge from here.
        updateTabBadges();
    }

    /**
     * Cancels the app's notification with id App.code and marks stored notifications as deleted;
     * both steps are skipped if the notification service is unavailable.
     */
    private void clearNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(App.code);

            new NotificationDao(this).markNotificationsAsDeleted();
        }
    }

    private void updateTabBadges() {
        setTabBadge(0, ChatManager.INSTANCE.getUnreadChannels());
        setTabBadge(1, ChatManager.INSTANCE.getUnreadConversations());
        setTabBadge(4, NotificationDataManager.INSTANCE.getUnreadNotifications());
    }

    public TabLayout getTabBar() {
        return tabBar;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setTitleTextColor(ContextCompat.getColor(
            asContext(),
            R.color.white)
        );
        // An empty title keeps the toolbar from showing the activity label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
    }

    public String getTitleText() {
        return title;
    }

    /**
     * Contacts and files fragments get the first chance to consume back; if either returns true,
     * the press stops there.
     */
    @Override
    public void onBackPressed() {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f instanceof ContactsFragment) {
                    if (((ContactsFragment) f).handleBackPressed()) {
                        return;
                    }
                } else if (f instanceof FilesFragment) {
                    if (((FilesFragment) f).handleBackPressed()) {
                        return;
                    }
                }
            }

        }
        // Only when no fragment consumed the press are the paused and foreground flags reset
        // before the default back behaviour runs.
        App.setPaused(false);
        App.setForeground(true);
        super.onBackPressed();
    }

    /**
     * Looks up the current user's serial number through reflection on Process.myUserHandle and
     * UserManager.getSerialNumberForUser. It returns an empty string when the user service is
     * missing, when the serial is null, or when one of the caught reflection errors occurs.
     */
    private String getSerialNumber() {
        Context context = this;
        Object userManager = context.getSystemService(Context.USER_SERVICE);

        if (null == userManager) return "";

        try {
            Class<?>[] paramTypes = null;

            // Null parameter types select the no-argument overload.
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", paramTypes);

            // myUserHandle is static, so the receiver passed to invoke is ignored.
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class);

            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());

            Long serial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);

            if (serial != null) {
                return String.valueOf(serial);
            } else {
                return "";
            }
        } catch (NoSuchMethodException | IllegalArgumentException | InvocationTargetException | IllegalAccessException ignored) {
        }

        return "";
    }

    /**
     * Starts the vendor's protected-apps screen with an am shell command; on API 17 and later the
     * current user's serial is appended after --user. IOException from exec is swallowed.
     */
    private void openHuaweiProtectedApps() {
        String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cmd += " --user " + getSerialNumber();
        }
        try {
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }

    /**
     * On the background pool, shows a push hint dialog on the UI thread if the hint was never
     * shown and the device matches the listed manufacturers.
     */
    private void checkPushProblem() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            NotificationSettings notificationSettings = App.getAppComponent().getNotificationSettings();
            // The && binds tighter than ||, so this reads as (first manufacturer and product not
            // 'angler') or second manufacturer, all gated by the shown flag.
            if (!notificationSettings.getPushInfoShown() && (Build.MANUFACTURER.equalsIgnoreCase("Huawei") && !Build.PRODUCT.equalsIgnoreCase("angler") || Build.MANUFACTURER.equalsIgnoreCase("Xiaomi"))) {
                final String message = getString(R.string.note_push_problem, getString(R.string.app_name));
                ViewUtils.runOnUiThreadSafely(this, () -> {
                    new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getText(R.string.push_notification))
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            notificationSettings.setPushInfoShown(true);
                            // Only OK also opens the protected-apps screen.
                            openHuaweiProtectedApps();
                        })
                        .setNegativeButton(getString(R.string.abort), (dialog, which) -> notificationSettings.setPushInfoShown(true)).create()
                        .show();
                    // The flag is also set right after show, so the hint counts as shown however
                    // the dialog is left; the button handlers set it again.
                    notificationSettings.setPushInfoShown(true);
                });
            }
        });
    }

    public void setTabChangedListener(TabChangedListener listener) {
        this.tabChangedListener = listener;
    }

    /**
     * Each show method opens TopBarActivity hosting the named fragment class.
     */
    public void showCompany() {
        StashLogger.info(tag, "Show Company");
        startActivityWithFragment(TopBarActivity.class, CompanyFragment.class);
    }

    /**
     * The chat screen is described by an argument bundle built by ChatFragment rather than by a
     * fragment class.
     */
    public void showChat(BaseChat chat) {
        startActivityWithExtras(TopBarActivity.class, ChatFragment.buildArguments(chat));
    }

    public void showPreferences() {
        startActivityWithFragment(TopBarActivity.class, PreferenceFragment.class);
    }

    public void showSearch() {
        startActivityWithFragment(TopBarActivity.class, SearchPagerFragment.class);
    }

    public void showAbout() {
        startActivityWithFragment(TopBarActivity.class, AboutFragment.class);
    }

    public void showMenu() {
        startActivityWithFragment(TopBarActivity.class, ChannelOverviewFragment.class);
    }

    public void showCreateChannel() {
        startActivityWithFragment(TopBarActivity.class, CreateChannelFragment.class);
    }

    public void showUserSelection() {
        startActivityWithFragment(TopBarActivity.class, UserSelectionFragment.class);
    }

    /**
     * Passes the chat id under 'chatID' and the entity type's text under 'type' to
     * ChatInfoFragment.
     */
    public void openChat(long itemId, EntityType type) {
        Bundle args = new Bundle();
        args.putLong("chatID", itemId);
        args.putString("type", type.getText());

        startActivityWithFragment(TopBarActivity.class, ChatInfoFragment.class, args);
    }

    /**
     * Posts to the UI thread so callers may be on any thread. Counts 1 to 99 are shown as the
     * number, 100 and above as '~', and zero or negative counts hide the badge; for example 7
     * gives '7', 150 gives '~', and 0 hides it.
     */
    public void setTabBadge(final int tabIndex, final int badge) {
        runOnUiThread(() -> {
            if (badge > 0 && badge < 100) {
                setTabBadgeText(tabIndex, "" + badge);
            } else if (badge >= 100) {
                setTabBadgeText(tabIndex, "~");
            } else {
                hideTabBadge(tabIndex);
            }
        });
    }

    /**
     * Needs the tab's custom view to contain the badge and badgeContainer ids. A missing tab,
     * custom view or child view is skipped without error. This method does not switch threads
     * itself.
     */
    public void setTabBadgeText(int position, String text) {
        TabLayout.Tab tab = tabBar.getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            TextView tv = tab.getCustomView().findViewById(R.id.badge);
            if (tv != null) {
                tv.setText(text);
            }
            View badgeContainer = tab.getCustomView().findViewById(R.id.badgeContainer);
            if (badgeContainer != null) {
                badgeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides only the container; the badge text keeps its last value until set again.
     */
    public void hideTabBadge(int position) {
        TabLayout.Tab tab = tabBar.getTabAt(position);
        if (tab != null && tab.getCustomView() != null) {
            View badgeContainer = tab.getCustomView().findViewById(R.id.badgeContainer);
            if (badgeContainer != null) {
                badgeContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // File.delete removes a directory only when it is empty; the result is only logged.
        boolean deleted = AppDirs.tmpDir.delete();
        StashLogger.info(tag, "tmp dir deleted: %b", deleted);
    }

    private Context asContext() {
        return this;
    }

    /**
     * Callback for tab position changes, registered through setTabChangedListener.
     */
    public interface TabChangedListener {
        void onTabChanged(int position);
    }
}
