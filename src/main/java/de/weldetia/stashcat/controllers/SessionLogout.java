/*
 * Ends a user session and wipes local state. The logout paths disconnect the API client, send a
 * server logout and then call clearSessionData. That method deregisters push and resets settings.
 * It then deletes the files directory, in-memory chat data, the Glide caches and the local
 * database, and finally restarts into StartActivity. A force value of true, passed by the reset
 * paths, widens the settings reset and file deletion and also clears company settings.
 * logoutWithListener only signs out on the server.
 */
package de.weldetia.stashcat.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.developer.DeveloperFragment;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.endpoints.AuthApi;
import de.weldetia.stashcat_api.params.auth.NoFieldParams;
import de.weldetia.stashcat_api.model.company.Company;

import de.jalvirio.stashcat.stashlog.StashLogger;

public class SessionLogout {

    private final String className = getClass().getSimpleName();
    private Context context;

    public SessionLogout(Context context) {
        this.context = context;
    }

    /**
     * Führt die Standard Logout-Aktionen durch
     */
    public void logout() {
        logoutRemote();
    }

    /**
     * Skips the server logout entirely: it disconnects and wipes everything with force.
     */
    public void resetAll() {
        ApiProvider.getApi().disconnect();
        clearSessionData(true);
    }

    /**
     * Zeigt einen Dialog, in dem der Nutzer auswählen kann, ob auch Passwort und co. resettet werden sollen
     */
    public void logoutChoice(boolean showChoice) {
        // A true argument resets immediately without asking; only false shows the confirmation
        // dialog.
        if (showChoice) {
            resetRemote();
        } else {
            showResetDialog();
        }
    }

    private void showResetDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getText(R.string.title_reset));
        builder.setMessage(context.getText(R.string.ask_reset));

        builder.setPositiveButton(context.getString(R.string.yes), (dialog1, which) -> resetRemote());

        // Choosing no does nothing beyond closing the dialog.
        builder.setNegativeButton(context.getString(R.string.no), null);
        builder.create().show();
    }

    /**
     * Loggt sich auf dem Server aus und führt lokales clearing aus
     */
    private void logoutRemote() {
        final ApiClient api = ApiProvider.getApi();
        api.disconnect();
        NoFieldParams params = new NoFieldParams();
        // Local data is cleared whether the server call succeeds or fails, so the user ends up
        // logged out locally either way. The client is disconnected before the request and again
        // on success.
        api.getAuthApi().logout(params, (success) -> {
            api.disconnect();
            clearSessionData(false);
        }, (error) -> clearSessionData(false));
    }

    /**
     * Loggt sich auf dem Server aus und führt lokales clearing inklusive Passwort etc. aus
     */
    private void resetRemote() {
        final ApiClient api = ApiProvider.getApi();
        api.disconnect();
        NoFieldParams params = new NoFieldParams();
        // The local wipe runs right away without waiting for the server reply, and no error
        // handler is given.
        api.getAuthApi().logout(params, (success) -> {
        }, null);
        clearSessionData(true);
    }

    /**
     * Löscht lokale Daten
     *
     * @param force         Entfernt auch Passwort etc.
     */
    public void clearSessionData(boolean force) {
        // Push is stopped before the settings are reset, and restartApp runs last, after every
        // wipe step has been started.
        disablePush();
        clearPreferences(force);
        FileUtils.deleteTree(context.getFilesDir(), force);
        DataHolder.INSTANCE.clearAll();
        clearGlideCache(context);

        // Logs the boolean from deleteDatabase, which tells whether the database file was removed.
        StashLogger.warn(className, "Datenbank gelöscht: " + context.deleteDatabase("dbStashCat_v2.db"));

        restartApp();
    }

    private void clearPreferences(boolean force)
    {
        SettingsManager sm = App.getAppComponent();
        sm.logout();
        sm.resetDefaults(force);

        if (force)
        {
            // The cast selects the Company overload of applyCompanySettings for the null argument.
            sm.applyCompanySettings((Company) null);
        }
    }

    private void disablePush() {
        // The cast selects the overload that takes a push deactivation listener, here with none.
        ComponentUtils.deregisterPush((DeveloperFragment.OnPushDeactivationListener) null);
        SocketManager.disconnect();
    }

    private void clearGlideCache(Context context)
    {
        Glide glide = Glide.get(context);

        // must be called from Main-Thread
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> glide.clearMemory());

        // must be called from background thread
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> glide.clearDiskCache());
    }

    private void restartApp() {
        // A BaseActivity restarts through its own helper. Any other context needs NEW_TASK to
        // start an activity, and CLEAR_TASK drops the old back stack.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityWithFlags(StartActivity.class, true, true);
        } else {
            Intent intent = new Intent(context, StartActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Meldet sich auf dem Server ab, ohne lokale Daten zu löschen oder die App neu zu starten.
     */
    public void logoutWithListener(AuthApi.LogoutListener listener) {
        final NoFieldParams params = new NoFieldParams();
        ApiClient api = ApiProvider.getApi();
        api.disconnect();
        api.getAuthApi().logout(params, listener, null);
    }
}
