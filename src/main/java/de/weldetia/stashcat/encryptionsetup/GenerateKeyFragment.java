package de.weldetia.stashcat.encryptionsetup;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.CryptoActivity;
import de.weldetia.stashcat.files.FieldValidator;
import de.weldetia.stashcat.files.PasswordPolicyValidator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.keys.KeyExchange;
import de.weldetia.stashcat.keys.MnemonicCodec;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.params.auth2.LoginRequest;

import java.security.KeyPair;

public class GenerateKeyFragment extends BaseCryptoFragment {

    EditText passwordInput; // The input for the new password
    EditText passwordRepeatInput; // The repeated input for the new password
    ImageView optionsIcon;
    /**
     * False only when the "return_not_allowed" key is present; back is then blocked and the
     * negative button logs out instead.
     */
    boolean returnAllowed = true;

    /**
     * Creates bundles for launching the activity
     *
     * @return the bundle to pass to the activity
     */
    public static Bundle newInstance() {
        Bundle params = new Bundle();
        Bundle args = new Bundle();
        args.putSerializable("targetFragment", GenerateKeyFragment.class);
        args.putBundle("params", params);
        return args;
    }

    public static Bundle newInstanceWithoutReturn() {
        Bundle params = new Bundle();
        params.putBoolean("return_not_allowed", true);
        Bundle args = new Bundle();
        args.putSerializable("targetFragment", GenerateKeyFragment.class);
        args.putBundle("params", params);
        return args;
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Only the key's presence counts; a stored false still blocks returning.
        if (arguments.containsKey("return_not_allowed")) {
            returnAllowed = false;
        }
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        super.initToolbar(activity);
        // Same flag as the title: "generate" on first setup, "reset" when replacing existing keys.
        String button = activity.getString(App.getAppComponent().getAuthSettings().isNeedsToGenerateKeyPair() ? R.string.generate : R.string.reset);
        CryptoActivity a = (CryptoActivity) activity;
        a.setButton(CryptoActivity.ButtonType.POSITIVE, (View v) -> validateAndSubmit(), button);
        // Re-enabled on every resume, even if both inputs are still empty.
        a.setButtonEnabled(CryptoActivity.ButtonType.POSITIVE, true);
        if (returnAllowed) {
            setupBackButton();
        } else {
            setupLogoutButton(a);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crypto_generate;
    }

    @Override
    protected boolean showsSkipButton() {
        return true;
    }

    @Override
    protected int getTitleResId() {
        if (App.getAppComponent().getAuthSettings().isNeedsToGenerateKeyPair()) {
            return R.string.generate;
        } else {
            return R.string.reset;
        }
    }

    @Override
    protected int getDescriptionResId() {
        return App.getAppComponent().getAuthSettings().isNeedsToGenerateKeyPair() ? R.string.encryption_generate_first :
                R.string.encryption_generate_forgotten;
    }

    @Override
    protected void initViews(View view, Context context) {
        super.initViews(view, context);
        optionsIcon = view.findViewById(R.id.iv_options);
        passwordInput = view.findViewById(R.id.et_input);
        passwordRepeatInput = view.findViewById(R.id.et_input_repeat);
        // Pressing Done on the repeat field submits like the positive button.
        passwordRepeatInput.setOnEditorActionListener((view1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateAndSubmit();
            }
            // Returning false leaves the Done action unconsumed, so the default IME handling still
            // runs.
            return false;
        });
        // One watcher serves both inputs because it reads both fields on every change.
        GenerateTextWatcher watcher = new GenerateTextWatcher(this);
        passwordInput.addTextChangedListener(watcher);
        passwordRepeatInput.addTextChangedListener(watcher);
    }

    @Override
    public boolean isBackAllowed() {
        return returnAllowed;
    }

    /**
     * Asks for confirmation if the user wants to overwrite an existing key pair. If yes,
     * starts key generation using the given password. On first setup the key generation
     * starts directly.
     *
     * @param activity The current activity.
     * @param password The new password.
     */
    private void confirmOverwriteAndGenerate(final Activity activity,
                                             final String password) {
        // A null password ends here and the loading state set by submitPasswordAndGenerate stays
        // on.
        if (password == null) {
            return;
        }

        // When resetting existing keys, asks the user to confirm that they will be overwritten
        if (!App.getAppComponent().getAuthSettings().isNeedsToGenerateKeyPair()) {
            ViewUtils.runOnUiThreadSafely(activity, () -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.encryption_generate_forgotten_dialog_title);
                builder.setMessage(R.string.encryption_generate_forgotten_dialog_decription);
                // Loading stays on; generateKeyPair ends it on failure or closes the activity.
                builder.setPositiveButton(R.string.reset, (dialogInterface, i) -> generateKeysWithPassword(password));
                // Cancelling ends the loading state
                builder.setNeutralButton(R.string.cancel, (dialogInterface, i) ->
                        ((CryptoActivity) activity).setLoading(false));
                // Not cancelable, so the loading state ends only through the neutral button or
                // after generation.
                builder.setCancelable(false);
                builder.show();
            });
            // On first setup, proceeds with key generation directly
        } else {
            generateKeysWithPassword(password);
        }
    }

    /**
     * Submits the new password to receive the server response and initialize
     * key pair generation afterwards. Errors will be shown in a popup.
     *
     * @param activity The current activity.
     * @param password The new password.
     */
    private void submitPasswordAndGenerate(final Activity activity,
                                           final String password) {
        ((CryptoActivity) activity).setLoading(true);

        // Tests if the provided password equals the original one
        LoginRequest request = new LoginRequest(App.getAppComponent().getAuthSettings().getEmail(), password);
        // A successful login means the new password equals the current one, which is rejected.
        BaseFragment.getApi().getRegisterApi().checkAuth(request,
                (value, info) -> ViewUtils.runOnUiThreadSafely(activity, () -> {
                    ((CryptoActivity) activity).setLoading(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.encryption_password_must_be_different);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.setCancelable(false);
                    builder.create().show();
                }),
                error -> {
                    // If the new password differs from the original one, initialize
                    // the key gen, otherwise show the error.

                    if (error.getMessage().equals("wrong credentials")) {
                        confirmOverwriteAndGenerate(activity, password);
                    } else {
                        ViewUtils.runOnUiThreadSafely(activity, () ->
                                ((CryptoActivity) activity).setLoading(false));
                        ViewUtils.showErrorDialog(activity, error);
                    }
                });
    }

    /**
     * Generates a new key pair with the provided password.
     *
     * @param password The new password.
     */
    private void generateKeysWithPassword(final String password) {
        generateKeyPair(password, null);
    }

    /*
     * ----------------------------- KEY GENERATION --------------------------------
     */

    /**
     * Initializes the key pair generation.
     *
     * @param password The new password.
     * @param entropy  Entropy for the recovery code, or null.
     */
    private void generateKeyPair(final String password, final byte[] entropy) {
        // RSA-4096 generation is slow, so it runs on the shared pool rather than the UI thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Get the activity from the fragment
            CryptoActivity activity = (CryptoActivity) getActivity();
            // Fetched on the worker thread; a detached fragment ends the task with no keys
            // generated.
            if (activity == null) {
                return;
            }
            // Generates a new key pair
            KeyPair kp = CryptoUtils.generateRsaKeyPair(4096);
            // A failed generation ends loading without showing any error.
            if (kp == null) {
                ViewUtils.runOnUiThreadSafely(activity, () ->
                        activity.setLoading(false));
                return;
            }

            // Uploads the new keys
            KeyExchange.uploadKeys(kp.getPrivate(), kp.getPublic(), password,
                    (noError) -> {

                        // Only proceeds if keys were uploaded successfully
                        if (noError) {
                            // Cleared only after a successful upload, so a failed upload keeps the
                            // first-setup texts and flow.
                            BaseFragment.getSession().getAuthSettings().setNeedsToGenerateKeyPair(false);
                            // Closes the activity, or shows the recovery code if entropy is given
                            ViewUtils.runOnUiThreadSafely(activity, () -> {
                                // Null entropy closes the activity; otherwise the mnemonic for the
                                // entropy is shown and the user stays in the flow.
                                if (entropy == null) {
                                    activity.cancel();
                                } else {
                                    ViewUtils.runOnUiThreadSafely(activity, () ->
                                            activity.setLoading(false));
                                    RecoveryCodeFragment fragment = new RecoveryCodeFragment();
                                    fragment.setRecoveryCode(MnemonicCodec.encode(entropy));
                                    GenerateKeyFragment.this.replaceFragment(fragment,
                                            false, R.id.container);
                                }
                            });
                        } else {
                            ViewUtils.runOnUiThreadSafely(activity, () ->
                                    activity.setLoading(false));
                        }
                    });
        });
    }

    private void validateAndSubmit() {
        // Checked in order with short-circuit: both fields filled, equal, then the policy.
        if (!FieldValidator.isFilled(passwordInput) ||
                !FieldValidator.isFilled(passwordRepeatInput) ||
                !FieldValidator.passwordsMatch(passwordInput, passwordRepeatInput, R.string.error_passwords_do_not_match) ||
                !PasswordPolicyValidator.checkPasswordPolicy(passwordInput, passwordInput.getText().toString())) {
            return;
        }
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return;
        }

        // Hidden before the loading state and any dialog appear.
        ViewUtils.hideKeyboardFromActivity(activity);

        submitPasswordAndGenerate(activity, passwordInput.getText().toString());
    }
}
