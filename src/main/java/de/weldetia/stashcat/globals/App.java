package de.weldetia.stashcat.globals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.FileTransferManager;
import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.activities.UnLockActivity;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.tasks.ChunkedUploadTask;
import de.weldetia.stashcat.controllers.LoginAuthViewController;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.flavor_classes.FlavorApp;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.TlsSocketFactory;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

public class App extends FlavorApp {
    static final String logTag = "App";

    /**
     * Not read or written anywhere in this class.
     */
    public static int code = 1323;

    /**
     * One thread per core plus one, e.g. 8 cores give 9.
     */
    public static final int threadCount = Runtime.getRuntime().availableProcessors() + 1;

    public static boolean debugFlag = false;

    public static boolean releaseFlag = false;

    public static boolean testFlag = false;

    public static boolean profileFlag = false;

    public static boolean syncFlag = false;

    /**
     * Stores the current application {@link Context}.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Filled lazily by getSettings; null until the first call.
     */
    private static FileTransferManager settings;

    /**
     * Reference to the app settings.
     */
    private static SettingsManager appComponent;

    /**
     * Manages the encryption workers
     */
    private static EncryptionManager encryptionManager;

    /**
     * Manages the decryptions workers
     */
    private static DecryptionManager decryptionManager;

    /**
     * iff the app state is locked
     */
    private static boolean locked = false;

    /**
     * If the app must be restarted
     */
    private static boolean restartRequired = true;

    /**
     * Reference to the top Activity in the Backstack
     */
    private static WeakReference<Activity> activityRef;

    /**
     * Flag if the app is currently in the foreground
     */
    private static boolean foreground = false;

    /**
     * If the App is paused or not.
     */
    private static boolean paused = false;

    /**
     * Was the app terminated with an exception?
     */
    private static boolean crashed = false;

    // static AppCompat setup, runs once when the class is loaded
    static {
        // Runs once at class load, before onCreate and any activity.
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Activity classes marked as excluded
     */
    private static ArrayList<Class> excludedActivities = new ArrayList<>();

    private static boolean traceEnabled = false;

    /**
     * {@inheritDoc}
     * <p>
     * Register a global ExceptionHandler.
     * <p>
     * Retrieve application {@link Context}.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Set first because later steps, including AppDirs' static fields, read it through
        // getAppContext.
        appContext = getApplicationContext();

        b.b.d.n.a(this, false);

        StashLogger.setLevel(1);

        appComponent = new SettingsManager(getApplicationContext());
        // Runs on a session error; nothing happens if no activity is currently tracked, since
        // logout needs an activity.
        ApiClient.setSessionErrorCallback(() -> {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                new LoginAuthViewController(activity).logoutBecauseAuthNotOk();
            }
        });

        try {
            // Every thread that dies with an uncaught exception ends in handleUncaughtException,
            // which writes a report and exits the process.
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> this.handleUncaughtException(throwable));
        } catch (Exception e) {
            StashLogger.error(logTag, "onCreate - Thread exception");
            StashLogger.error(logTag, Log.getStackTraceString(e));
        }


        try {
            // Only HttpsURLConnection gets this factory; on failure the platform default stays and
            // startup continues.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            StashLogger.error(logTag, "failed to initialise the SSL context", e);
        }

        b.c.a.a.a.c_2.a(this);
        registerActivityLifecycleCallbacks(new ActivityState());

        // Set up the Emoji compat
        FontRequest fontRequest = new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                "Noto Color Emoji Compat",
                R.array.com_google_android_gms_fonts_certs
        );
        EmojiCompat.Config config = new FontRequestEmojiCompatConfig(getApplicationContext(), fontRequest);
        config.setReplaceAll(true);
        config.registerInitCallback(new EmojiInitCallback(this));
        // Emoji fonts load through the downloadable font provider; success or failure is only
        // logged by EmojiInitCallback.
        EmojiCompat.init(config);

        //load global components necessary for App to run
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Init the OkHttp network clients
            OkhttpClientManager.initClients();

            // start the DataHolder
            DataHolder dataHolder = DataHolder.INSTANCE;

            // Both managers are created on the background thread, so their getters return null
            // until this task has run.
            encryptionManager = new EncryptionManager();
            decryptionManager = new DecryptionManager();

            ChunkedUploadTask.setProgressListener(new UploadProgressListener(this));

            {
                // Debug listing of every security provider and algorithm; it has no effect on app
                // state.
                StringBuilder out = new StringBuilder();
                for (Provider provider : Security.getProviders()) {
                    out.append("\nprovider: " + provider.getName() + "\n");
                    for (Provider.Service service : provider.getServices()) {
                        out.append("\t\talgorithm: " + service.getAlgorithm() + "\n");
                    }
                }
                StashLogger.info("CRYPTO", out.toString());
            }
        });
    }

    /**
     * Get application {@link Context}.
     *
     * @return Context - Returns retrieved application {@link Context}
     */
    public static Context getAppContext() {
        return App.appContext;
    }

    public static Activity getCurrentActivity() {
        // Null when nothing is tracked or the activity was already garbage collected.
        return activityRef != null ? activityRef.get() : null;
    }

    public static void setCurrentActivity(Activity activity) {
        App.activityRef = new WeakReference<>(activity);
    }

    public static void clearCurrentActivity(Activity activity) {
        // Clears only when the given activity is still the tracked one, so a late call from an
        // older activity cannot drop a newer reference.
        if ((App.activityRef != null) && activity.equals(activityRef.get()))
            App.activityRef = null;
    }

    /**
     * Mark the provided activity class as excluded.
     *
     * @param clazz The activity to exclude
     */
    public static void addExcludedActivity(final Class<? extends Activity> clazz) {
        // Keeps the list free of duplicates. The list is not synchronized, so callers should stay
        // on one thread.
        if (!excludedActivities.contains(clazz))
            excludedActivities.add(clazz);
    }

    /**
     * Remove the exclusion of the provided activity class.
     *
     * @param clazz The activity to remove exclusion
     */
    public static void removeExcludedActivity(final Class<? extends Activity> clazz) {
        if (excludedActivities.contains(clazz))
            excludedActivities.remove(clazz);
    }

    public static boolean isExcludedActivity(Class clazz) {
        return excludedActivities.contains(clazz);
    }

    public static boolean isLocked() {
        // The lock flag counts only while lock is enabled in the privacy settings; an open
        // UnLockActivity always counts as locked.
        return (locked && getAppComponent().getPrivacySettings().getPinEnabled()) || getCurrentActivity() instanceof UnLockActivity;
    }

    public static void setLocked(boolean locked) {
        App.locked = locked;
    }

    public static boolean isRestartRequired() {
        return App.restartRequired;
    }

    public static void setRestartRequired(boolean restartRequired) {
        App.restartRequired = restartRequired;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        App.paused = paused;
    }

    public static boolean isForeground() {
        return App.foreground;
    }

    public static void setForeground(boolean foreground) {
        App.foreground = foreground;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        StashLogger.info(logTag, ">>>>>>> onTerminate");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }

    public static FileTransferManager getSettings() {
        // Lazy and unsynchronized; concurrent first calls may both fetch the instance.
        if (App.settings == null) {
            App.settings = FileTransferManager.getInstance();
        }
        return App.settings;
    }

    public static EncryptionManager getEncryptionManager() { return encryptionManager; }

    public static DecryptionManager getDecryptionManager() { return decryptionManager; }

    private void handleUncaughtException(Throwable throwable) {
        // Get the error log
        final File log = AppDirs.createErrorLogFile();
        // The report is written before the restart, because System.exit ends the process.
        SystemUtils.writeErrorReport(log, throwable);

        App.crashed = true;
        // Restart the application, reset activity stack
        this.restartApp();
    }

    public void resetSession() {
        // Puts the app back in its start state: unlocked, restart pending, no current activity,
        // socket closed.
        ActivityState.reset();
        setLocked(false);
        setRestartRequired(true);
        // remove the current reference to the running activity
        App.activityRef = null;
        DataHolder.INSTANCE.updateRestartChange();

        SocketManager.disconnect();
    }

    /**
     * Restarts the entire application with a new task stack.
     * <p>
     * Retrieve current resumed activity: {@link #getCurrentActivity()}
     * <p>
     * Call {@link #resetSession()} to clear the stack and the last known
     * current activity
     * <p>
     * Send new intent with {@link StartActivity} with
     * {@link Intent#FLAG_ACTIVITY_NEW_TASK} and
     * {@link Intent#FLAG_ACTIVITY_CLEAR_TASK} with {@link #startActivity(Intent)}
     * <p>
     * Finish last resumed activity: {@link Activity#finish()}
     * <p>
     * Finally {@link System#exit(int)} with status <code>1</code>
     */
    public void restartApp() {
        StashLogger.error(logTag, "triggering rebirth");
        // Captured before resetSession, which clears the reference.
        Activity activity = this.getCurrentActivity();
        this.resetSession();

        // Relaunches only while an activity is alive; otherwise the process just exits.
        if (ActivityState.isAlive()) {
            Intent mStartActivity = new Intent(App.getAppContext(), StartActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.startActivity(mStartActivity);

        }

        if (activity != null && !activity.isFinishing())
            activity.finish();
        // Exits with status 1 in every case, so nothing after this call runs.
        System.exit(1);
    }

    public static SettingsManager getAppComponent() {
        return appComponent;
    }

    /**
     * The app settings, like getAppComponent.
     */
    public static SettingsManager getSettingsManager() {
        return appComponent;
    }

    /**
     * The application context, like getAppContext.
     */
    public static Context getContext() {
        return appContext;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static void setTraceEnabled(boolean trace) {
        App.traceEnabled = trace;
    }
}
