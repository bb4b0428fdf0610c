/*
 * Changes the account password in a chain of asynchronous checks run after local validation.
 * submitForm validates the three fields and disables the form, then verifyCurrentPassword checks
 * the current password with a login check. Next, checkNewPasswordDiffers refuses a new password
 * that can decrypt the stored private key. Only then does sendPasswordChange submit the change.
 * Every failing or negative step re-enables the form, so the user can retry.
 */
package de.weldetia.stashcat.credentials;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.FieldValidator;
import de.weldetia.stashcat.files.PasswordPolicyValidator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.endpoints.AccountApi;
import de.weldetia.stashcat_api.params.account.PasswordChangeParams;
import de.weldetia.stashcat_api.params.auth2.LoginRequest;
import de.weldetia.stashcat_api.params.RequestParams;

public class ChangeAccountPasswordFragment extends ViewInitFragment {
    /**
     * Its text is sent both to the login check and, as the old password, in the change request.
     */
    private EditText currentPasswordField;
    private EditText newPasswordField;
    /**
     * It is compared only with newPasswordField and is never sent to the server.
     */
    private EditText repeatPasswordField;
    private Button changeButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_account_password, container, false);
    }


    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.title_new_password));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle bundle) {
    }

    @Override
    protected void initViews(View view, Context context) {

        currentPasswordField = (EditText) view.findViewById(R.id.et_actual_password);
        newPasswordField = (EditText) view.findViewById(R.id.et_new_password);
        repeatPasswordField = (EditText) view.findViewById(R.id.et_new_password_repeat);
        changeButton = (Button) view.findViewById(R.id.button_change_password);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The button and the keyboard's Done action both lead to submitForm.
        changeButton.setOnClickListener(v -> submitForm());
        repeatPasswordField.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                changeButton.performClick();
            }
            // Returning false leaves the Done action to the keyboard's default handling as well.
            return false;
        });
    }

    /**
     * Verifies the current password by sending a {@link LoginRequest}.
     *
     * @param currentPassword the current password
     * @param newPassword     the new password
     */
    private void verifyCurrentPassword(Activity activity, final String currentPassword, String newPassword) {
        // Checks the typed password against the e-mail stored for the signed-in user.
        final LoginRequest loginRequest = new LoginRequest(App.getAppComponent().getUserInformation().getEmail(), currentPassword);

        BaseFragment.getApi().getRegisterApi().checkAuth(loginRequest, (authentication, userInfo) -> { // onCheckSuccess
            // A rejected current password only re-enables the form; no message is shown at this
            // step.
            if (!authentication) {
                ViewUtils.runOnUiThreadSafely(activity, () -> setFormEnabled(true));
            } else {
                // Runs directly in the callback, not on the UI thread; the next request starts
                // from there.
                checkNewPasswordDiffers(activity, currentPassword, newPassword);
            }
        }, error -> { // onCheckError
            ViewUtils.runOnUiThreadSafely(activity, () -> {
                setFormEnabled(true);
            });
            ViewUtils.showErrorDialog(activity, error);
        });
    }

    /**
     * Checks that the new password differs from the encryption password by trying to decrypt the private key with it.
     *
     * @param activity        the activity
     * @param currentPassword the current password
     * @param newPassword     the new password
     */
    private void checkNewPasswordDiffers(Activity activity, String currentPassword, String newPassword) {
        BaseFragment.getApi().getEncryptionApi().getPrivateKey(new RequestParams(), (keyId, privKey, pubKey, keyType, time, encrypted, version) -> { // onReceiveSuccess
            // A non-null key means the new password decrypts the private key, so it equals the
            // encryption password and is refused with a warning dialog.
            if (CryptoUtils.importKeyFromPem(privKey, CryptoUtils.keyTypes.privateKey, newPassword) != null) {
                ViewUtils.runOnUiThreadSafely(activity, () -> {
                    setFormEnabled(true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.warning);
                    builder.setMessage(R.string.account_password_must_be_different);
                    builder.setPositiveButton(R.string.ok, null);
                    builder.create().show();
                });
            } else {
                // Decryption failed, so the passwords differ and the change request is sent with
                // both the current and the new password.
                sendPasswordChange(activity, currentPassword, newPassword);
            }
        }, error -> { // onReceiveError
            ViewUtils.runOnUiThreadSafely(activity, () -> setFormEnabled(true));
            ViewUtils.showErrorDialog(activity, error);
        });
    }

    private void sendPasswordChange(Activity activity, String currentPassword, String newPassword) {
        PasswordChangeParams params = new PasswordChangeParams(currentPassword, newPassword);
        BaseFragment.getApi().getAccountApi().changePassword(params, (AccountApi.PasswordListener) state -> { // onSuccess
            // true means the server accepted the change: a toast is shown and the page is left.
            // false just re-enables the form.
            if (state) {
                ViewUtils.showToast(activity, activity.getString(R.string.toast_pw_success), Toast.LENGTH_LONG);

                UserInformation information = App.getAppComponent().getUserInformation();
                if (information.getPrivateKey() != null) {
                    information.getKeyVersion();
                }
                // Leaves the page on the UI thread, after the success toast has been requested.
                ViewUtils.runOnUiThreadSafely(activity, this::goBack);
            } else {
                ViewUtils.runOnUiThreadSafely(activity, () -> setFormEnabled(true));
            }
        }, error -> { // onError
            ViewUtils.runOnUiThreadSafely(activity, () -> setFormEnabled(true));
            ViewUtils.showErrorDialog(activity, error);
        });
    }

    /**
     * Sets the form enabled or not. Does also manipulate the visibility of the progressbar.
     *
     * @param enabled if form shall be enabled, or not
     */
    private void setFormEnabled(boolean enabled) {
        changeButton.setEnabled(enabled);
        // The spinner is shown exactly while the button is disabled, so the user sees that a
        // request is running.
        progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Checks if all EditTexts have a legit input or not. Gives an error message otherwise to show, what caused all params to be wrong
     */
    private void submitForm() {
        // The || chain stops at the first failing check. Only that field is marked, so one error
        // is shown at a time.
        if (!FieldValidator.checkNotEmpty(currentPasswordField) || !FieldValidator.checkNotEmpty(newPasswordField) || !FieldValidator.checkEquals(newPasswordField, repeatPasswordField, R.string.error_passwords_do_not_match)) {
            return;
        }
        // The password policy is checked only on the new password, and any message is shown on
        // that field.
        if (!PasswordPolicyValidator.checkPasswordPolicy(newPasswordField, newPasswordField.getText().toString())) {
            return;
        }
        // Disabled before any request goes out, so a second tap cannot start a parallel chain.
        setFormEnabled(false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.hideKeyboardFromActivity(activity);
        }
        verifyCurrentPassword(activity, currentPasswordField.getText().toString(), newPasswordField.getText().toString());
    }

    @Override
    public void onReload() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.hideKeyboardFromActivity(activity);
        }
    }
}
