/*
 * Reacts to an expired or rejected login by forcing a logout, with at most one such flow running
 * at a time. handleAuthError is the static entry point for API errors. It proceeds when login
 * settings already mark the login as expired, or when the error title is app_auth_not_ok and no
 * session dialog is showing. Each path uses the current activity and marks the login as expired.
 * It then logs out directly if the user is no longer logged in, or shows a non-cancelable dialog
 * whose OK button clears session data.
 */
package de.weldetia.stashcat.controllers;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.bundle.MessageDialog;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.error.ApiError;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class LoginAuthViewController
{
    private final static String logTag = LoginAuthViewController.class.getSimpleName();
    /**
     * Static, so it suppresses duplicate dialogs across all instances. It is reset once the user is
     * logged out: at once when already logged out, else when the session dialog is confirmed.
     */
    private static boolean authCheckShown = false;

    private Activity activity;

    public LoginAuthViewController(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns true only when a logout flow is started, and a null current activity yields false.
     * The expired check runs first, so it proceeds even while authCheckShown is set;
     * doActionAuthNotOk then stops early.
     */
    public static boolean handleAuthError(ApiError apiError) {
        Activity currentActivity = App.getCurrentActivity();
        if (App.getAppComponent().getLoginSettings().getLoginExpired() && currentActivity != null) {
            new LoginAuthViewController(currentActivity).doProceed();
            return true;
        }
        if (apiError.getTitle() != null && apiError.getTitle().equalsIgnoreCase("app_auth_not_ok")) {
            StashLogger.debug(logTag, "checkAuth - run doActionAuthNotOk");
            if (!LoginAuthViewController.authCheckShown && currentActivity != null) {
                new LoginAuthViewController(currentActivity).doProceed();
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike doProceed, this uses the activity given to the constructor.
     */
    public void logoutBecauseAuthNotOk()
    {
        StashLogger.debug(logTag, "checkAuth - run logoutBecauseAuthNotOK");
        doActionAuthNotOk(activity);
    }

    private void doProceed()
    {
        // Looks up the current activity again rather than using the stored field, so it may differ
        // from the constructor's argument.
        Activity activity = App.getCurrentActivity();

        if (activity != null)
        {
            StashLogger.debug(logTag, "doProceed");
            doActionAuthNotOk(activity);
        }
        else
        {
            StashLogger.debug(logTag, "abort -> activity = null");
        }
    }

    private void doActionAuthNotOk(Activity activity)
    {
        if (authCheckShown)
        {
            StashLogger.debug(logTag, "abort doActionAuthNotOk -> isAuthCheckShown = true");
            return;
        }

        // Avoid showing this Dialog twice
        authCheckShown = true;
        // The expired flag is set on both paths below, so any later API error enters
        // handleAuthError's first branch.
        App.getAppComponent().getLoginSettings().setLoginExpired(true);

        SessionLogout logoutTask = new SessionLogout(activity);
        if (!App.getAppComponent().getLoginSettings().isLoggedIn())
        {
            logoutTask.logout();

            authCheckShown = false;
            StashLogger.debug(logTag, "abort doProceed -> isLoggedIn = false");
            return;
        }

        // The dialog is built and shown on the UI thread. The cast below requires the activity to
        // be an AppCompatActivity.
        ViewUtils.runOnUiThreadSafely(activity, () -> {
            MessageDialog sessionDialog = new MessageDialog();

            sessionDialog.setTitle(R.string.title_session_expired);
            sessionDialog.setMessage(R.string.message_session_expired);
            // OK resets the flag, then clears session data without force, which also restarts the
            // app.
            sessionDialog.addButton(new MessageDialog.ButtonDescriptionActionPair(R.string.ok,
                    (dialogInterface, i) -> { authCheckShown = false; logoutTask.clearSessionData(false); }));
            sessionDialog.setCancelable(false);

            sessionDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "SessionDialog");
        });
    }
}
