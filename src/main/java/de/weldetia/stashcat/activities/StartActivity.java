/*
 * Start screen that decides where the app goes after launch. setupViews checks storage in the
 * background and either shows a warning, which blocks continuing when storage is very low, or goes
 * straight to the auth check. The auth check queues loading of the trusted-certificate store.
 * Then, on the UI thread, it logs out when the login has expired, opens the main screen when a
 * connection id exists, or opens the login screen unless an onboarding fragment is showing.
 * Certificates come from the memory list, the saved store file, or a bundled raw resource as
 * fallback, and finally from the server, whose list is applied and written back to the file.
 */
package de.weldetia.stashcat.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.controllers.LoginAuthViewController;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.RawResourceReader;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.flavor_classes.FlavorStartActivity;
import de.weldetia.stashcat.onboarding.BaseOnboardingFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat.settings2.LoginSettings;
import de.weldetia.stashcat_api.certificates.CertificateUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.auth.DomainCertificate;
import de.weldetia.stashcat_api.params.auth.GuestAuthParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StartActivity extends FlavorStartActivity {
    protected String tag = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Overrides the flavor hook; the start flow begins with the storage check.
     */
    @Override
    protected void setupViews() {
        checkStorageSpace();
    }

    private void checkAuthAndStart() {
        App.getAppComponent().getLoginSettings().hasConnectionId();
        checkAuthState();
    }

    /**
     * Certificate loading runs asynchronously, so routing below does not wait for it. The
     * foreground flag and connection id are read before posting to the UI thread.
     */
    private void checkAuthState() {
        loadTrustedCerts();

        final boolean appIsInForeground = App.isForeground();
        // Every auth check clears the restart-required flag.
        App.setRestartRequired(false);
        final boolean hasConnectionId = App.getAppComponent().getLoginSettings().hasConnectionId();
        ViewUtils.runOnUiThreadSafely(this, () -> {
            if (hasConnectionId) {
                // An expired login takes the logout path and never opens the main screen.
                if (App.getAppComponent().getLoginSettings().getLoginExpired()) {
                    LoginAuthViewController loginAuthViewController = new LoginAuthViewController(this);
                    StashLogger.info(tag, "Auth check failed");
                    loginAuthViewController.logoutBecauseAuthNotOk();
                } else {
                    // The server auth check runs only in the foreground on a high-speed network,
                    // and the main screen opens at once without waiting for its answer.
                    if (appIsInForeground && NetworkUtils.isHighSpeedNetworkActive(this)) {
                        verifyAuthentication();
                    }
                    openMainActivity();
                }
            } else {
                // If an onboarding fragment is on screen, this returns and the login screen is not
                // opened.
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null && fragments.size() > 0) {
                    for (Fragment frag : fragments) {
                        if (frag instanceof BaseOnboardingFragment) {
                            return;
                        }
                    }
                }
                openLoginActivity();
            }
        });
    }

    /**
     * Runs on the background pool. When a store reset is due or no trusted domains are in memory,
     * it loads the saved file or falls back to the bundled list. Otherwise it applies the memory
     * list to the current host. Then it asks the server for the latest list.
     */
    private void loadTrustedCerts() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            ArrayList<DomainCertificate> domains = CertificateUtils.getTrustedDomains();
            final String host = App.getAppComponent().getLoginSettings().getApiHost();
            final LoginSettings loginSettings = App.getAppComponent().getLoginSettings();

            //noinspection ConstantConditions,PointlessBooleanExpression
            final boolean applyServerCerts = "uemFree".equals("uemFree");

            boolean wasLoaded = false;
            // A store version below 3 discards the saved file; on that path the file is not read,
            // so the bundled fallback is loaded instead.
            final boolean resetCertStore = loginSettings.getCertStoreVersion() < 3;
            if (resetCertStore || domains == null || domains.size() <= 0) {
                File list = new File(getFilesDir(), "trustedCerts");
                if (resetCertStore) {
                    boolean deleted = list.delete();
                    StashLogger.debug(tag, "tried to reset/update keystore: %b", deleted);
                    if (deleted) {
                        loginSettings.setCertStoreVersion(3);
                    } // else -> don't change CertStoreVersion, so the next app start can try again
                } else if (list.exists()) {
                    try {
                        // The saved file holds the JSON array that the server callback below
                        // writes.
                        byte[] tmpByte = FileUtils.readBytes(list);
                        if (tmpByte != null) {
                            String tmp = new String(tmpByte, "UTF-8");
                            wasLoaded = CertificateUtils.updateTrustedDomains(new JSONArray(tmp), host);
                        }
                    } catch (IOException ex) {
                        StashLogger.error(tag, "cert reading:", ex);
                    } catch (JSONException ex) {
                        StashLogger.error(tag, "json creation:", ex);
                    }
                }

                // The fallback is used after a reset, when the file is missing, on a read or parse
                // error, or when updateTrustedDomains returned false.
                if (!wasLoaded) {
                    try {
                        StashLogger.warn(tag, "using fallback certs");
                        String tmp = RawResourceReader.readRawResource(App.getAppContext(), R.raw.trusted_domains);
                        CertificateUtils.updateTrustedDomains(new JSONArray(tmp), host);
                    } catch (JSONException ex) {
                        StashLogger.error(tag, "jsoncreation:", ex);
                    }
                }
            } else {
                CertificateUtils.applyTrustedDomains(domains, host);
            }

            if (applyServerCerts) {
                // The server list is fetched asynchronously; an empty reply leaves the store
                // unchanged, and API errors go to the shared handler.
                ApiProvider.getApi().getAuthApi().getTrustedDomains((ArrayList<DomainCertificate> trustedCertificates) -> {
                    if (trustedCertificates.size() > 0) {
                        // The host is read again at callback time, not taken from the value
                        // captured when loading started.
                        CertificateUtils.applyTrustedDomains(trustedCertificates, App.getAppComponent().getLoginSettings().getApiHost());
                        CertificateUtils.setTrustedDomains(trustedCertificates);

                        JSONArray certArray = new JSONArray();

                        for (DomainCertificate cert : trustedCertificates) {
                            JSONObject certObj = cert.toJson();
                            // Certificates whose toJson returns null are left out of the saved
                            // file.
                            if (certObj != null) {
                                certArray.put(certObj);
                            }
                        }

                        File list = new File(getFilesDir(), "trustedCerts");
                        try {
                            FileUtils.saveTextFile(list, certArray.toString());
                            StashLogger.debug(tag, "wrote latest cert store");
                        } catch (IOException e) {
                            StashLogger.error(tag, "certwriting:", e);
                        }
                    }
                }, ComponentUtils::handleApiError);
            }
        });
    }

    /**
     * If the server reports the session invalid, logout runs through whichever activity is current
     * at callback time, since this one has usually been finished by openMainActivity.
     */
    private void verifyAuthentication() {
        ApiClient api = ApiProvider.getApi();

        api.getAuthApi().checkAuth(new GuestAuthParams(false, false), isValid -> {
            if (!isValid) {
                Activity activity = App.getCurrentActivity();
                if (activity != null) {
                    LoginAuthViewController loginAuthViewController = new LoginAuthViewController(activity);
                    StashLogger.info(tag, "Auth check failed");
                    loginAuthViewController.logoutBecauseAuthNotOk();
                }
            }
        }, ComponentUtils::handleApiError);
    }

    private void openMainActivity() {
        startActivityWithFlags(MainActivity.class, true, true);
        // finishAffinity closes this activity and those below it in the task, so back does not
        // return to the start screen.
        finishAffinity();
    }

    private void openLoginActivity() {
        startActivityWithFlags(LoginActivity.class, true, true);
        finishAffinity();
    }

    /**
     * On low storage, shows a non-cancelable dialog where OK continues to the auth check and close
     * finishes the activity.
     */
    private void checkStorageSpace() {
        // check storage off the main thread, then continue on the UI thread
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (FileUtils.isLowStorage()) {
                // Very low storage disables OK, leaving close as the only choice.
                boolean allowRun = !FileUtils.isVeryLowStorage();
                ViewUtils.runOnUiThreadSafely(this, () -> {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(R.string.warning);
                    alertDialogBuilder
                        .setMessage(FileUtils.isVeryLowStorage() ? R.string.warning_nospace : R.string.warning_lowstorage)
                        .setPositiveButton(R.string.ok, (dialog, which) -> checkAuthAndStart())
                        .setNegativeButton(R.string.close_app, (dialog, which) -> finish())
                        .setCancelable(false);

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    // AlertDialog buttons exist only after show, so enabling is applied here.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(allowRun);
                });
            } else{
                ViewUtils.runOnUiThreadSafely(this, this::checkAuthAndStart);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
