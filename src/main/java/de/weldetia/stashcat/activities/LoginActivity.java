/*
 * Drives the login screen in two steps: the typed identifier is first sent to the server to learn
 * its allowed login methods, which reveals the password field, an OAuth button, or both, and then
 * a password or OAuth login runs. A successful login stores the session through App's component,
 * clears local data when a different user signs in, connects the socket and replaces the task with
 * the company screen. API callbacks are moved onto the UI thread through
 * ViewUtils.runOnUiThreadSafely, and updateLoadingState(true, …) / updateLoadingState(false,
 * FINISH) bracket each request. If a separate login-storer app is installed, its service is bound,
 * and its stored profiles can be offered in a dialog that sets server URLs and starts a password
 * login. A settings listener returns the form to the identifier step when the server URL changes
 * while the screen is not started.
 */
package de.weldetia.stashcat.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.eventbus.Subscribe;

import remote.login.storer.service.KeyValueStore;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonSyntaxException;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.bundle.CompanyFragment;
import de.weldetia.stashcat.onboarding.EmailNotValidatedFragment;
import de.weldetia.stashcat.onboarding.RegisterKeyFragment;
import de.weldetia.stashcat.onboarding.ResetPasswordFragment;
import de.weldetia.stashcat.settings.AboutFragment;
import de.weldetia.stashcat.settings.WebViewFragment;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.customs.views.CustomWebView;
import de.weldetia.stashcat.database.DatabaseHelper;
import de.weldetia.stashcat.dialog.AppSignInDialog;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.files.RawResourceReader;
import de.weldetia.stashcat.files.ServerMessageTranslator;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.ServerConfig;
import de.weldetia.stashcat.model.icon.AppInfo;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.LoginSettings;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.endpoints.AuthApi;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.auth.AuthMethod;
import de.weldetia.stashcat_api.model.auth.UserInfo;
import de.weldetia.stashcat_api.params.auth.EmailDomainParams;
import de.weldetia.stashcat_api.params.auth.EmailAuthParams;
import de.weldetia.stashcat_api.params.auth.LoginParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    public static final String TAG = "LoginActivity";
    Button loginButton;
    Button loginWithButton;

    EditText identifierInput;
    EditText passwordInput;
    TextInputLayout passwordLayout;
    TextView registerButton;
    TextView forgotPasswordView;
    ImageView aboutButton;
    ImageView helpButton;
    ImageView loginStorerButton;

    ProgressBar loginProgress;
    ProgressBar loginWithProgress;

    /**
     * The login button swaps between these two listeners: checkListener while only the identifier
     * is shown, loginListener once the server reports a password-based method; onStart switches
     * back to checkListener after a server change.
     */
    View.OnClickListener checkListener = view -> onIdentifierSubmitted();
    View.OnClickListener loginListener = view -> onPasswordSubmitted();
    /**
     * Holds the dialog showing the OAuth web page, kept so other code can dismiss it once the web
     * flow ends.
     */
    Dialog oauthDialog = null;
    /**
     * Listens for server URL changes so the login form can be reset
     */
    SettingsListener settingsListener = null;
    /**
     * Packages of the known login-storer apps, filled from the keys of storerServices in
     * loadStorerServices; stays empty if parsing fails, so no app is looked up.
     */
    private String[] storerPackages = new String[0];
    /**
     * Maps each login-storer app package to the action name of its remote service, used to build
     * the bind intents.
     */
    private HashMap<String, String> storerServices = new HashMap<>();
    /**
     * One connection object is shared by every bind; unbindStorerService sets it to null, so a
     * later onStop skips unbinding.
     */
    ServiceConnection storerConnection = new LoginServiceConnection(this);
    /**
     * Installed storer apps found on a background thread; null until that lookup finishes, which
     * is why unbindStorerService checks for null.
     */
    List<AppInfo> companies;
    KeyValueStore keyValueStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(checkListener);
        loginWithButton = findViewById(R.id.btn_login_with);

        identifierInput = findViewById(R.id.input_identifier);
        passwordInput = findViewById(R.id.input_password);
        passwordLayout = findViewById(R.id.til_password);
        aboutButton = findViewById(R.id.ib_about);
        loginStorerButton = findViewById(R.id.ib_login_storer);
        helpButton = findViewById(R.id.bn_help);
        registerButton = findViewById(R.id.btn_register);
        forgotPasswordView = findViewById(R.id.tv_forgot_password);
        loginProgress = findViewById(R.id.progressBar_login);
        loginWithProgress = findViewById(R.id.progressBar_login_with);

        aboutButton.setOnClickListener(view -> openAbout());
        helpButton.setOnClickListener(view -> openHelp());

        registerButton.setOnClickListener(view -> openRegister());
        forgotPasswordView.setOnClickListener(view -> openForgotPassword());

        UserInformation userSettings = App.getAppComponent().getAuthSettings();
        // Pre-fills the identifier with the last stored email so a returning user only has to
        // continue.
        identifierInput.setText(userSettings.getEmail());
        identifierInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onIdentifierSubmitted();
            }
            // Returning false leaves the IME action unconsumed, so the keyboard's default handling
            // still runs after the submit.
            return false;
        });

        identifierInput.addTextChangedListener(new LoginTextWatcher(this));

        passwordInput.addTextChangedListener(new PasswordTextWatcher(this));

        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onPasswordSubmitted();
            }
            return false;
        });


        // The storer lookup starts here; the settings listener is created afterwards, so it only
        // sees URL changes from this point on.
        loadStorerServices();
        settingsListener = new SettingsListener();
    }

    /**
     * The flag is inverted below: true disables every control for a running request and false
     * enables them again. CHECK and LOGIN show the main progress bar, LOGIN_WITH the OAuth one,
     * and FINISH hides both; LOGIN_STORER matches no case, so only the enabled state changes.
     */
    private void updateLoadingState(boolean enabled, ActionType actionType) {
        enabled = !enabled;
        loginButton.setEnabled(enabled);
        loginWithButton.setEnabled(enabled);
        identifierInput.setEnabled(enabled);
        passwordInput.setEnabled(enabled);
        registerButton.setEnabled(enabled);
        forgotPasswordView.setEnabled(enabled);
        helpButton.setEnabled(enabled);
        aboutButton.setEnabled(enabled);
        loginStorerButton.setEnabled(enabled);


        switch (actionType) {
            case CHECK:
            case LOGIN:
                loginProgress.setVisibility(View.VISIBLE);
                break;
            case LOGIN_WITH:
                loginWithProgress.setVisibility(View.VISIBLE);
                break;
            case FINISH:
                loginProgress.setVisibility(View.GONE);
                loginWithProgress.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A server URL change seen while the activity was stopped makes the old method check
        // invalid, so the form returns to the identifier step and the flag is cleared to act once
        // per change.
        if (settingsListener != null && settingsListener.isServerChanged()) {
            passwordLayout.setVisibility(View.GONE);
            loginWithButton.setVisibility(View.GONE);
            loginButton.setOnClickListener(checkListener);
            loginButton.setText(R.string.string_continue);
            settingsListener.reset();
        }
    }

    @Override
    protected void onStop() {
        // Unbinding in onStop pairs with the bind made from onCreate; after the first unbind the
        // connection is null and later stops do nothing.
        unbindStorerService();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the settings manager from delivering events to a listener of a
        // destroyed activity.
        if (settingsListener != null) {
            settingsListener.unregister();
            settingsListener = null;
        }
        super.onDestroy();
    }

    private void onIdentifierSubmitted() {
        updateLoadingState(true, ActionType.CHECK);

        String inputString = identifierInput.getText().toString();


        // An empty identifier is rejected locally without a request, and the loading state is
        // undone at once.
        if (inputString.isEmpty()) {
            identifierInput.setError(getString(R.string.field_cannot_be_empty));
            updateLoadingState(false, ActionType.FINISH);
            return;
        }

        EmailDomainParams emailAuthMethodsParams = new EmailDomainParams(inputString, "");
        ApiProvider.getApi().getAuthApi().getLoginMethods(emailAuthMethodsParams, authMethods -> ViewUtils.runOnUiThreadSafely(this, () -> {
            // The two checks are independent: a server reporting both a password-based method and
            // OAUTH shows the password field and the OAuth button together.
            if (authMethods.contains(AuthMethod.REGULAR) || authMethods.contains(AuthMethod.LDAP)) {
                passwordLayout.setVisibility(View.VISIBLE);
                loginButton.setOnClickListener(loginListener);
                loginButton.setText(R.string.button_login);
                passwordLayout.requestFocus();
            }
            if (authMethods.contains(AuthMethod.OAUTH)) {
                loginWithButton.setVisibility(View.VISIBLE);
                loginWithButton.setOnClickListener(v -> loginWithOAuth());
            }
            updateLoadingState(false, ActionType.FINISH);
            // After the FINISH reset re-enables everything, the login button is disabled again, so
            // the check result leaves it off until something else enables it.
            loginButton.setEnabled(false);
        }), this::handleLoginError);
    }


    private void onPasswordSubmitted() {
        String identifier = identifierInput.getText().toString();
        String password = passwordInput.getText().toString();
        updateLoadingState(true, ActionType.LOGIN);

        // The loading state is set before this check, so an empty password must undo it before
        // returning.
        if (password.isEmpty()) {
            passwordInput.setError(getString(R.string.error_password_empty));
            updateLoadingState(false, ActionType.FINISH);
            return;
        }
        startPasswordLogin(identifier, password);
    }


    private void startPasswordLogin(String identifier, String password) {
        // The cast selects the plain password-login listener of the overloaded login call; success
        // goes to onLoginClick with the typed identifier and password, failure to
        // handleLoginError.
        ApiProvider.getApi().getAuthApi().login(new LoginParams(identifier, password, true, true, ""),
                (AuthApi.DefaultLoginListener) (user, passwordHash) -> onLoginClick(identifier, password, user, passwordHash),
                this::handleLoginError);
    }

    private void loginWithOAuth() {
        updateLoadingState(true, ActionType.LOGIN_WITH);
        String email = identifierInput.getText().toString();
        // Same login call as the password path but with EmailAuthParams and the OAuth listener
        // type; the server answers with a URL to open rather than a user.
        ApiProvider.getApi().getAuthApi().login(new EmailAuthParams(email, true, true, ""),
                (AuthApi.OAuthLoginListener) loginUrl -> ViewUtils.runOnUiThreadSafely(this, () -> {
                    WebView webView = new CustomWebView(this);

                    // LoginWebViewClient gets the email and the web view so it can continue the
                    // login from inside the page; JavaScript is enabled for that page.
                    webView.setWebViewClient(new LoginWebViewClient(this, email, webView));
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl(loginUrl);

                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setView(webView);
                    // Cancelling the dialog is the only place here that ends the LOGIN_WITH
                    // loading state without a result.
                    builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> updateLoadingState(false, ActionType.FINISH));
                    oauthDialog = builder.show();
                    webView.requestFocus();

                }), error -> ViewUtils.runOnUiThreadSafely(this, () -> {
                    identifierInput.setError(ServerMessageTranslator.translateError(error, this));
                    updateLoadingState(false, ActionType.FINISH);
                })
        );
    }

    /**
     * A stored user id of -1 means no earlier user, so local data is only wiped when a known,
     * different user logs in. Example: stored id 7, server user id 9 clears data; stored -1 or id
     * 7 again keeps it.
     */
    void onLoginClick(String email, String password, UserInfo user, String pwHash) {
        long userId = App.getAppComponent().getAuthSettings().getUserId();
        App.testFlag = true;
        if (user != null && userId != -1 && userId != user.getId()) {
            //user changed -> clear local data
            clearLocalData();
        }

        // The push registration is dropped at every login, whichever branch follows, so the main
        // screen registers this session anew.
        App.getAppComponent().getNotificationSettings().setPushRegistered(false);

        if (user != null) {
            // Appearance settings are applied before applyLogin so they are already in place when
            // finishLogin opens the next screen.
            App.getAppComponent().getAppearanceSettings().applySettings(user.getSettings());

            //UserInfo is available.
            App.getAppComponent().applyLogin(email, user.getId(), pwHash, user.getSocketId(), user.getFirstName(), user.getLastName(), user.getImage());
            finishLogin(password);
        } else {
            // UserInfo is not available. try to get it first...
            App.getAppComponent().applyLogin(email, -1, pwHash, "", "", "", "");
            ApiProvider.getApi().getUserApi().getOwnUserInfo((userInfo, filesLimits) -> {

                App.getAppComponent().applyLogin(email, userInfo.getId(), pwHash, userInfo.getSocketId(), userInfo.getFirstName(), userInfo.getLastName(), userInfo.getImage());
                App.getAppComponent().getAppearanceSettings().applySettings(userInfo.getSettings());
                finishLogin(password);
            }, error -> {
                // If fetching the own user info fails, the half-stored session is cleared before
                // the error is shown, so no login with id -1 remains.
                App.getAppComponent().getLoginSettings().clearSession();
                handleLoginError(error);
            });
        }
    }

    public void finishLogin(String password) {
        // The order matters: managers are refreshed and the crypto key stored before the socket
        // connects and the next screen opens.
        DataHolder.INSTANCE.updateStickyManagers();
        UserInformation userInformation = App.getAppComponent().getAuthSettings();

        //Stores the password as crypto key if this was not an OAuth login (password not empty) and no key is stored yet
        if (!password.isEmpty() && userInformation.getCryptoKey().isEmpty()) {
            userInformation.setCryptoKey(password);
        }

        SocketManager.connect2();
        ViewUtils.runOnUiThreadSafely(this, this::openMainScreen);
    }

    private void openMainScreen() {
        App.getAppComponent().getAppearanceSettings();
        showCompanyScreen();
    }


    public void showCompanyScreen() {
        ViewUtils.runOnUiThreadSafely(this, () -> {
            StashLogger.info(TAG, "Show Company");
            Intent intent = new Intent(this, TopBarActivity.class);
            intent.putExtra("targetFragment", CompanyFragment.class);

            // NEW_TASK with CLEAR_TASK removes this activity from the task, so Back from the
            // company screen does not return to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        });
    }

    public void clearLocalData() {
        new DatabaseHelper(this);

        DataHolder.INSTANCE.clearAll();
        // Clears the in-memory data holder and deletes the whole internal files directory of the
        // app.
        FileUtils.deleteRecursively(App.getAppContext().getFilesDir());
    }


    private void handleLoginError(ApiError error) {
        // The title check is case-insensitive and null-safe; an unvalidated email opens the
        // verification screen instead of an error dialog, and in both cases the loading state is
        // reset.
        ViewUtils.runOnUiThreadSafely(this, () -> {
            if (error.getTitle() != null && error.getTitle().equalsIgnoreCase("email_not_validated")) {
                openEmailVerification();
            } else {
                showLoginErrorDialog(error);
            }
            updateLoadingState(false, ActionType.FINISH);
        });
    }

    private void showLoginErrorDialog(ApiError errorCause) {
        // The message is the fixed "login failed" text followed directly by the translated server
        // error, with no separator added here.
        new AlertDialog.Builder(this)
                .setTitle(getText(R.string.error))
                .setMessage(getText(R.string.error_login_failed) + ServerMessageTranslator.translateError(errorCause))
                .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                    if (identifierInput != null) {
                        identifierInput.requestFocus();
                    }
                })
                .create()
                .show();
    }

    private void openEmailVerification() {

        Bundle bundle = new Bundle();
        // The email travels inside a nested bundle under "params", next to the fragment class the
        // top-bar activity should show.
        bundle.putString("email", identifierInput.getText().toString());

        Intent intent = new Intent(this, TopBarActivity.class);

        intent.putExtra("targetFragment", EmailNotValidatedFragment.class);
        intent.putExtra("params", bundle);
        startActivity(intent);
    }

    private void openForgotPassword() {
        Intent intent = new Intent(this, TopBarActivity.class);
        intent.putExtra("targetFragment", ResetPasswordFragment.class);
        startActivity(intent);
    }

    private void openAbout() {
        Intent intent = new Intent(this, TopBarActivity.class);
        intent.putExtra("targetFragment", AboutFragment.class);
        startActivity(intent);
    }

    private void openHelp() {
        // The help text is read from a raw resource and passed as web-view fragment arguments; no
        // targetFragment extra is set here, only these extras.
        Bundle bundle = WebViewFragment.createArguments(getString(R.string.help), RawResourceReader.readRawResource(App.getAppContext(), R.raw.help_login));
        Intent intent = new Intent(this, TopBarActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openRegister() {
        Intent intent = new Intent(this, TopBarActivity.class);
        intent.putExtra("targetFragment", RegisterKeyFragment.class);
        startActivity(intent);
    }

    /**
     * Selects which progress bar updateLoadingState toggles; FINISH hides both.
     */
    enum ActionType {
        CHECK,
        LOGIN,
        LOGIN_WITH,
        LOGIN_STORER,
        FINISH
    }

    private void loadStorerServices() {
        try {
            // An embedded JSON array of package and remote-service pairs; each entry becomes one
            // map entry, and a duplicate package would overwrite the earlier service.
            String json = "[" +
                    "    {" +
                    "        \"app_package\" : \"de.jalvirio.stashcat.stashcatloginstorer\"," +
                    "        \"remote_service\" : \"de.jalvirio.stashcat.stashcatloginstorer.RemoteService\"" +
                    "    }" +
                    "    ]";
            JSONArray array = new JSONArray(json);
            JSONObject app;
            String appPackage;
            String remoteService;
            for (int i = 0; i < array.length(); i++) {
                app = array.getJSONObject(i);
                appPackage = app.getString("app_package");
                remoteService = app.getString("remote_service");
                storerServices.put(appPackage, remoteService);
            }
            storerPackages = storerServices.keySet().toArray(new String[storerServices.size()]);

        } catch (Exception e) {
            // Any parse failure only logs, leaving storerPackages empty so the lookup below finds
            // nothing to bind.
            StashLogger.warn(TAG, "onViewCreated", e);
        }

        // The installed-app lookup runs off the main thread; binding happens from that worker
        // thread and only when at least one storer app is installed.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            companies = SystemUtils.getInstalledApps(this, storerPackages);
            if (companies.size() > 0) {
                bindStorerServices();
            }
        });
    }

    private void bindStorerServices() {
        for (Map.Entry<String, String> entry : storerServices.entrySet()) {
            Intent intent = new Intent();
            // The service is addressed by action name and restricted to its package;
            // BIND_AUTO_CREATE starts the service if it is not running.
            intent.setAction(entry.getValue());
            intent.setPackage(entry.getKey());
            bindService(intent, storerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindStorerService() {
        // Only unbinds when a storer app was found, since that is the only case in which
        // bindStorerServices ran.
        if (storerConnection != null && companies != null && companies.size() > 0) {
            unbindService(storerConnection);
            storerConnection = null;
            StashLogger.debug("Login", "Service unbound: success");
        }
    }

    final void showStashcatProfiles() {
        try {
            // Reads the stored profiles as a JSON array string from the bound storer service; a
            // RemoteException or a NullPointerException, such as a null store or a null value, is
            // caught below and only printed.
            String json = keyValueStore.get("edyou");
            JSONArray array;
            try {
                array = new JSONArray(json);
                List<ServerConfig> accounts = new ArrayList<>(array.length());

                if (array.length() > 0) {
                    StashLogger.debug(TAG, "profiles: " + array.length());
                    try {

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject n = array.getJSONObject(i);
                            // Each array entry becomes one ServerConfig; a malformed entry aborts
                            // the whole list through the inner catch, and no dialog is shown.
                            accounts.add(new ServerConfig(n));
                        }

                        // The dialog is shown for the first installed storer app only, with every
                        // parsed account as a choice.
                        AppSignInDialog.newInstance(companies.get(0), accounts,
                                (serverConfig) -> {
                                    SettingsManager settingsManager = App.getAppComponent();
                                    LoginSettings loginSettings = settingsManager.getLoginSettings();

                                    // Empty or null URLs leave the current server settings
                                    // untouched; a given API URL also turns on advanced URL
                                    // settings.
                                    if (serverConfig.getApiUrl() != null && !serverConfig.getApiUrl().isEmpty()) {
                                        loginSettings.setAdvancedUrlSettings(true);
                                        loginSettings.onApiHostChanged(serverConfig.getApiUrl());
                                    }

                                    if (serverConfig.getPushUrl() != null && !serverConfig.getPushUrl().isEmpty()) {
                                        loginSettings.onPushHostChanged(serverConfig.getPushUrl());
                                    }

                                    // The crypto key comes from the profile and is set before
                                    // login, so finishLogin does not replace it with the login
                                    // password.
                                    settingsManager.getAuthSettings().setCryptoKey(serverConfig.getCryptoPassword());
                                    // The password login is posted to the main looper 200 ms
                                    // later, after the server settings above have been set, using
                                    // the profile's username and password.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> startPasswordLogin(serverConfig.getUsername(), serverConfig.getPassword()), 200);

                                })
                                .show(getSupportFragmentManager(), AppSignInDialog.class.getSimpleName());
                    } catch (IllegalStateException | JsonSyntaxException | JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    StashLogger.error(TAG, "null json");
                }
            } catch (JSONException e1) {

                StashLogger.error(TAG, "getStashcatProfilesAndShowDialog json error:", e1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();

        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }


    /**
     * Subscribes to the settings event bus for server URL changes and only records that one
     * happened; LoginActivity reads and clears the flag in onStart.
     */
    public static class SettingsListener {
        private boolean serverChanged = false;

        SettingsListener() {
            // Registering in the constructor means every instance receives events until unregister
            // is called, which onDestroy does.
            SettingsManager.register(this);
        }

        public void unregister() {
            SettingsManager.unregister(this);
        }

        @Subscribe
        public void handleUrlChange(LoginSettings.ServerUrlChangedEvent event) {
            // Any URL change event sets the flag; repeated events before the next onStart still
            // cause a single form reset.
            serverChanged = true;
        }

        public void reset() {
            serverChanged = false;
        }

        public boolean isServerChanged() {
            return serverChanged;
        }
    }
}
