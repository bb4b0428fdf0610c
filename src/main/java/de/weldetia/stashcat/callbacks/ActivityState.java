/*
 * Counts activity lifecycle callbacks to tell whether the app is in the foreground, and drives the
 * PIN lock around those changes. A start while no activity counts as started shows the unlock
 * screen, refreshes data, posts ApplicationBecomesActivEvent and reconnects the socket. The stop
 * that leaves none started cancels the lock timer, posts ApplicationEnteredBackgroundEvent, clears
 * downloads and may disconnect. The ignore flags let either transition pass without that work.
 * Counters, flags and the lock timer are static and shared by every caller, while each instance
 * has its own event bus.
 */
package de.weldetia.stashcat.callbacks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.activities.UnLockActivity;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.controllers.UploadActivityKiller;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.PrivacySettings;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.util.concurrent.ExecutorService;

public class ActivityState implements Application.ActivityLifecycleCallbacks
{
    /**
     * Posted when a start brings the app from background to foreground; as an inner class, each
     * event holds its posting ActivityState.
     */
    public class ApplicationBecomesActivEvent
    {
    }

    /**
     * Posted when the last started activity stops, unless one of the ignore flags is set.
     */
    public class ApplicationEnteredBackgroundEvent
    {
    }

    private static final String TAG = "ActivityLifecycleHandler";
    private static int createdCount = 0;
    private static int resumedCount = 0;
    private static int pausedCount = 0;
    /**
     * isInForeground compares startedCount with stoppedCount; Android starts the next activity
     * before stopping the previous one, so an in-app switch goes 1/0, 2/0, 2/1 and never reaches
     * equal counts.
     */
    private static int startedCount = 0;
    private static int stoppedCount = 0;

    /**
     * Ist die App im Foreground?
     *
     * @return true: App ist im Foreground
     * false: App ist im Background
     */
    public static boolean isInForeground()
    {
        boolean inForeground = startedCount > stoppedCount;
        return inForeground;
    }

    /**
     * Wich Activity wurde jüngst gestartet/gefocused
     *
     * @return true: Eine Activity ist gestartet
     * false: Keine Aktivity ist im fordergrund
     */
    public static boolean isResumed()
    {
        return resumedCount > pausedCount;
    }

    private static int destroyedCount = 0;

    /**
     * One-shot: the next start from background clears it after skipping the lock, refresh and
     * events.
     */
    public static boolean ignoreNextStart = false;
    /**
     * Unlike ignoreNextStart, no start clears it; it stays set until reset() or an assignment
     * clears it.
     */
    public static boolean ignoreStart = false;
    /**
     * Set before an outside activity (camera, recorder) is started; the return from it counts like
     * ignoreNextStart.
     */
    public static boolean startingExternalActivity = false;

    public AsyncEventBus eventBus;

    public ActivityState()
    {
        ThreadFactoryBuilder factory = new ThreadFactoryBuilder();
        factory.setNameFormat("lifecycle-event-thread-%d");
        // The cached pool adds threads named lifecycle-event-thread-N on demand, so post returns
        // without waiting and subscribers run off the calling thread.
        ExecutorService executorService = java.util.concurrent.Executors.newCachedThreadPool(factory.build());

        this.eventBus = new AsyncEventBus(executorService);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        createdCount++;
        App.addExcludedActivity(activity.getClass());

    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // Read before startedCount grows, so it reflects the state before this activity.
        final boolean wasInForeground = isInForeground();
        if (!wasInForeground)
        {
            // Both flags are cleared so only one start is skipped; the count still grows so the
            // matching stop keeps started and stopped balanced.
            if (ignoreNextStart || startingExternalActivity)
            {
                ignoreNextStart = false;
                startingExternalActivity = false;
                startedCount++;
                return;
            }
            // ignoreStart is left set, so every start from background skips the lock until it is
            // cleared.
            if (ignoreStart)
            {
                startedCount++;
                return;
            }

            showUnlockScreen(activity);
            SettingsManager settingsManager = App.getAppComponent();
            // Wird nur ausgeführt, wenn User angemeldet ist
            if (settingsManager != null && settingsManager.getCompanySettings().getCompanyId() != -1 && App.isPaused())
            {
                DataHolder.INSTANCE.updateAll();
            }

            eventBus.post(new ApplicationBecomesActivEvent());
            StashLogger.info(TAG, "App went in the foreground");
            if (settingsManager != null && !SocketManager.isConnected())
            {
                SocketManager.connect2();
            }
        }
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        resumedCount++;
        // Only a resume while the app counts as foreground sets the current activity, and each
        // such resume calls showKeysyncRequest.
        if (isInForeground())
        {
            App.setCurrentActivity(activity);

            DataHolder.INSTANCE.showKeysyncRequest();
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        pausedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        stoppedCount++;
        if (!isInForeground())
        {
            // With any ignore flag set, all background work is skipped, the flags are left as they
            // are and the lock timer is not cancelled.
            if (ignoreNextStart || ignoreStart || startingExternalActivity)
                return;
            cancelLockTimer();

            eventBus.post(new ApplicationEnteredBackgroundEvent());

            // Wenn Debug Modus ausgestellt wird alle Downloads gelöscht
            if(!App.debugFlag) {
                File downloads = new File(App.getAppContext().getFilesDir(), "downloads");
                FileUtils.deleteWithDecrypted(downloads, false);
            }
            if (App.getAppComponent().getNotificationSettings().getPushRegistered() && SocketManager.isConnected())
            {
                SocketManager.disconnect();
            }

            new UploadActivityKiller(activity);

            StashLogger.info(TAG, "App went in the background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        App.removeExcludedActivity(activity.getClass());
        destroyedCount++;
    }


    //<--------START--TimeOut-Lock-Unlock------------->


    private static Handler handler = new Handler();
    /**
     * When the timer fires, the lock screen opens over whatever App reports as current; with none,
     * nothing happens.
     */
    @SuppressLint("StaticFieldLeak")
    private static Runnable lockRunnable = () -> {
        Activity activity = App.getCurrentActivity();
        if (activity != null) {
            showUnlockScreen(activity);
        }
    };
    /**
     * Set whenever the lock screen is launched; only clearUnlock and reset clear it.
     */
    private static boolean unlockPending = false;

    public static boolean shouldLock() {
        // True when the app is in background with no ignore flag set and needsUnlock holds, or
        // while a lock is already pending, whatever the state.
        return (!isInForeground() && !ignoreNextStart && !ignoreStart && needsUnlock()) || unlockPending;
    }

    public static boolean needsUnlock() {
        SettingsManager settingsManager = App.getAppComponent();
        if (settingsManager == null) {
            return false;
        }
        PrivacySettings privacySettings = settingsManager.getPrivacySettings();
        // An empty PIN code disables the lock even with the PIN switch on; App.isForeground must
        // also be false.
        return !App.isRestartRequired() && privacySettings.getPinEnabled() && privacySettings.getPinCode().length() > 0 && !App.isForeground();
    }

    public static void cancelLockTimer() {
        // The null token removes every pending callback and message of this handler, not just
        // lockRunnable.
        handler.removeCallbacksAndMessages(null);
    }

    public static void scheduleLock() {
        // The delay is in seconds: 30 posts the lock after 30 * 1000 = 30000 ms, and cancelling
        // first keeps one pending lock; zero or less leaves any pending timer untouched.
        int pinDelay = App.getAppComponent().getEffectivePinDelay();
        if (pinDelay > 0) {
            cancelLockTimer();
            handler.postDelayed(lockRunnable, pinDelay * 1000);
        }
    }

    public static void showUnlockScreen(Activity activity) {
        // isAssignableFrom also matches subclasses, so no lock screen opens over another lock
        // screen.
        if (UnLockActivity.class.isAssignableFrom(activity.getClass())) {
            return;
        }
        if (needsUnlock()) {
            unlockPending = true;
            Intent i = new Intent(App.getAppContext(), UnLockActivity.class);
            // With CLEAR_TOP, if an UnLockActivity is already in the task, the activities above it
            // are finished.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("EXIT", true);
            activity.startActivityForResult(i, 1789);
        }
    }

    public static void clearUnlock() {
        unlockPending = false;
    }

    /**
     * Shows the lock screen over the activity at once, e.g. when a screen opens while the app is
     * locked.
     */
    public static void showLockScreen(Activity activity) {
        // Unlike showUnlockScreen, this skips the needsUnlock check and locks whenever the
        // activity is non-null and not the lock screen.
        if (activity == null || UnLockActivity.class.isAssignableFrom(activity.getClass())) {
            return;
        }
        unlockPending = true;
        Intent i = new Intent(App.getAppContext(), UnLockActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("EXIT", true);
        activity.startActivityForResult(i, 1789);
    }

    /**
     * Shows the lock screen when the PIN is due, e.g. when the main screen starts.
     */
    public static void checkLock(Activity activity) {
        showUnlockScreen(activity);
    }

    public static boolean isAppInForeground() {
        return isInForeground();
    }

    /**
     * True while the lock screen is requested and not yet passed.
     */
    public static boolean isSessionActive() {
        return unlockPending;
    }

    /**
     * While true, user interaction doesn't restart the countdown; onPlaybackStopped clears it and
     * schedules anew.
     */
    private static boolean playbackRunning = false;

    /**
     * Any touch or typing restarts the auto-lock countdown; not while media plays.
     */
    public static void onUserInteraction() {
        if (!playbackRunning && isInForeground()) {
            scheduleLock();
        }
    }

    public static void onUserActivity() {
        onUserInteraction();
    }

    public static void onLockShown() {
        cancelLockTimer();
    }

    public static void onPlaybackStarted() {
        playbackRunning = true;
        cancelLockTimer();
    }

    public static void onPlaybackStopped() {
        playbackRunning = false;
        // Schedules even while the app is in background, unlike onUserInteraction.
        scheduleLock();
    }

    public static void onPinDelayEnabled() {
        scheduleLock();
    }

    public static void onPinDelayDisabled() {
        cancelLockTimer();
    }

    /**
     * Back to the start state of a session: no lock pending or scheduled, no start ignored. The
     * activity counters stay, as the activities are still there.
     */
    public static void reset() {
        cancelLockTimer();
        unlockPending = false;
        playbackRunning = false;
        ignoreNextStart = false;
        ignoreStart = false;
        startingExternalActivity = false;
    }

    /**
     * True while at least one activity exists.
     */
    public static boolean isAlive() {
        // Example: two created and one destroyed gives 2 > 1, true; equal counts give false.
        return createdCount > destroyedCount;
    }

    //<--------END--TimeOut-Lock-Unlock------------->
}
