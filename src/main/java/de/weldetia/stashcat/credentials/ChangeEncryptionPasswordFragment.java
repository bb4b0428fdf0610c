package de.weldetia.stashcat.credentials;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.FieldValidator;
import de.weldetia.stashcat.files.PasswordPolicyValidator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.keys.KeyExchange;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.params.auth2.LoginRequest;

/**
 * Page to enter and repeat the new encryption password.
 */
public class ChangeEncryptionPasswordFragment extends ViewInitFragment {
    private EditText passwordField;
    private EditText repeatPasswordField;
    private Button changeButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_encryption_password, container, false);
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
        actionBar.setTitle(getText(R.string.change_password));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void initViews(View view, Context context) {
        passwordField = view.findViewById(R.id.et_password);
        repeatPasswordField = view.findViewById(R.id.et_password_repeat);
        changeButton = view.findViewById(R.id.button_change_password);
        progressBar = view.findViewById(R.id.progressBar);
        changeButton.setOnClickListener(v -> submitForm());
        repeatPasswordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Returns the result of performClick so the IME action counts as handled when the
                // button has a click listener.
                return changeButton.performClick();
            }
            return false;
        });
    }

    /**
     * Checks that the new password differs from the account password by sending a {@link LoginRequest} with it.
     * Only if the login is rejected with wrong credentials the encryption password is changed.
     *
     * @param password the new password
     */
    private void verifyPassword(Activity activity, final String password) {
        final LoginRequest loginRequest = new LoginRequest(App.getAppComponent().getUserInformation().getEmail(), password);

        // A successful login means the new password equals the account password, so the change is
        // refused. The authentication flag is not checked; any success response is enough.
        BaseFragment.getApi().getRegisterApi().checkAuth(loginRequest, (authentication, userInfo) -> { // onCheckSuccess
            ViewUtils.runOnUiThreadSafely(activity, () -> {
                setFormEnabled(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.warning);
                builder.setMessage(R.string.encryption_password_must_be_different);
                builder.setPositiveButton(R.string.ok, null);
                builder.create().show();
            });
        }, error -> { // onCheckError
            // Only an error message equal to "wrong credentials" means the password differs from
            // the account password. A null message would throw here, and any other error aborts
            // the change.
            if (error.getMessage().equals("wrong credentials")) {
                changeEncryptionPassword(activity, password);
            } else {
                ViewUtils.runOnUiThreadSafely(activity, () -> {
                    setFormEnabled(true);
                });
                ViewUtils.showErrorDialog(activity, error);
            }
        });
    }

    /**
     * Changes the password of the user's keys via the {@link KeyExchange} and leaves the page when done.
     *
     * @param password the new Password
     */
    private void changeEncryptionPassword(Activity activity, final String password) {
        UserInformation userInformation = App.getAppComponent().getUserInformation();
        // The keys from UserInformation are uploaded again, protected with the new password. Only
        // a success callback is given, so on failure the form stays disabled.
        KeyExchange.uploadKeys(userInformation.getPrivateKey(), userInformation.getPublicKey(), password, response -> {
            ViewUtils.runOnUiThreadSafely(activity, () -> {
                // The form is kept disabled while leaving, so the button cannot be pressed a
                // second time.
                changeButton.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                if (activity != null)
                    ViewUtils.showToast(activity, getString(R.string.password_changed_success), Toast.LENGTH_SHORT);
                goBack();
            });
        });
    }

    /**
     * Checks if all EditTexts have a legit input or not. Gives an error message otherwise to show, what caused all params to be wrong
     */
    private void submitForm() {
        // The checks short-circuit, so the password policy is checked only when both fields are
        // filled and equal.
        if (!FieldValidator.checkNotEmpty(passwordField) || !FieldValidator.checkNotEmpty(repeatPasswordField) || !FieldValidator.checkEquals(passwordField, repeatPasswordField, R.string.error_passwords_do_not_match)) {
            return;
        }
        if (!PasswordPolicyValidator.checkPasswordPolicy(passwordField, passwordField.getText().toString())) {
            return;
        }
        setFormEnabled(false);
        FragmentActivity activity = getActivity();
        if(activity != null) {
            ViewUtils.hideKeyboardFromActivity(activity);
        }
        verifyPassword(activity, passwordField.getText().toString());
    }

    /**
     * Sets the form enabled or not. Does also manipulate the visibility of the progressbar.
     *
     * @param enabled if form shall be enabled, or not
     */
    private void setFormEnabled(boolean enabled) {
        changeButton.setEnabled(enabled);
        progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }
}
