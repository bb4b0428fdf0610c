/*
 * Deletes the signed-in account after the user proves the password and confirms in a dialog. A tap
 * or keyboard Done reads the password, and a login check validates it against the stored e-mail.
 * Only a successful check opens the confirmation dialog. There, Delete calls the delete endpoint,
 * and a true result resets the whole app through SessionLogout. The progress bar and confirm
 * button are toggled together around each request.
 */
package de.weldetia.stashcat.credentials;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.FieldValidator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.controllers.SessionLogout;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.endpoints.AccountApi;
import de.weldetia.stashcat_api.params.auth2.LoginRequest;
import de.weldetia.stashcat_api.params.RequestParams;

/**
 * Fragment to handle deleting an account.
 *
 */
public class DeleteAccountFragment extends ViewInitFragment {
    /**
     * Read again at each click, so the latest typed value is checked.
     */
    private EditText passwordField;
    private ProgressBar progressBar;
    private Button confirmButton;

    /**
     * The fragment takes no arguments, so this only wraps the default constructor.
     */
    public static DeleteAccountFragment newInstance() {
        return new DeleteAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Options-menu support is turned on here rather than in initToolbar.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_delete_account, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.delete_account_title));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle bundle) {
    }

    @Override
    protected void initViews(View view, Context context) {

        passwordField = view.findViewById(R.id.et_password);
        progressBar = view.findViewById(R.id.progressBar);
        confirmButton = view.findViewById(R.id.button_check);
        ConstraintLayout container = view.findViewById(R.id.container);

        // The context from initViews is kept by this lambda and later used to build the
        // confirmation dialog.
        confirmButton.setOnClickListener(v -> verifyPasswordAndDelete(context, passwordField.getText().toString()));
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done on the keyboard runs the same path as the button. Returning its click
                // result reports the action as handled.
                return confirmButton.performClick();
            }
            return false;
        });
        // Tapping empty space in the layout closes the keyboard.
        container.setOnClickListener((v) -> {
            ViewUtils.hideKeyboard(context, view);
        });
    }

    /**
     * Verifies the password is correct before proceeding.
     * If the password is correct a dialog will be shown, confirming the account deletion.
     *
     * @param context  the application context
     * @param password the user`s password
     */
    private void verifyPasswordAndDelete(Context context, final String password) {
        // An empty field fails here: no request is sent and the form stays enabled.
        if (FieldValidator.checkNotEmpty(passwordField)) {
            setFormEnabled(false);
            String userMail = App.getAppComponent().getUserInformation().getEmail();
            final LoginRequest loginRequest = new LoginRequest(userMail, password);

            // A false auth result just re-enables the form without showing any message.
            BaseFragment.getApi().getRegisterApi().checkAuth(loginRequest, (auth, info) -> ViewUtils.runOnUiThreadSafely(DeleteAccountFragment.this.getActivity(), () -> {
                setFormEnabled(true);
                if (auth) {
                    showDeleteConfirmation(context);
                }
            }),
            (ApiError error) -> ViewUtils.runOnUiThreadSafely(DeleteAccountFragment.this.getActivity(), () -> {
                setFormEnabled(true);
                showError(error);
            }));
        }
    }

    /**
     * shows a dialog asking, if user really wants to delete the account or not.
     *
     * @param context the application context
     */
    private void showDeleteConfirmation(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.delete_account_dialog_description);
        // The dialog is closed first, then the delete request starts with the form disabled again.
        alertDialogBuilder.setPositiveButton(R.string.men_item_delete, (dialog, id) -> {
            dialog.dismiss();
            deleteAccount();
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss());
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Deletes the user account from backend.
     */
    private void deleteAccount() {
        setFormEnabled(false);
        // Only a true state moves on to onAccountDeleted; errors re-enable the form and show the
        // error.
        BaseFragment.getApi().getAccountApi().deleteAccount(new RequestParams(), (AccountApi.AccountDeleteListener) state -> ViewUtils.runOnUiThreadSafely(DeleteAccountFragment.this.getActivity(), () -> {
            if (state) {
                DeleteAccountFragment.this.onAccountDeleted();
            }
        }), error -> ViewUtils.runOnUiThreadSafely(DeleteAccountFragment.this.getActivity(), () -> {
            setFormEnabled(true);
            showError(error);
        }));
    }

    /**
     * On account deleted -> resets the app via {@link SessionLogout}.
     */
    private void onAccountDeleted() {
        // If the fragment is detached by the time the response arrives, nothing is reset.
        if (getActivity() != null) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                setFormEnabled(true);
            });
            // resetAll is given the hosting activity and is called after the form is re-enabled.
            SessionLogout logout = new SessionLogout(getActivity());
            logout.resetAll();
        }
    }


    /**
     * Sets the form enabled or not.
     *
     * @param enabled if form shall be enabled, or not
     */
    private void setFormEnabled(boolean enabled) {
        // The spinner shows exactly while the button is disabled.
        progressBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
        this.confirmButton.setEnabled(enabled);
    }

    /**
     * Shows an error returned by the API.
     *
     * @param error the error
     */
    private void showError(ApiError error) {
        // A detached fragment shows no dialog; otherwise the form is re-enabled again before the
        // error is displayed.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> setFormEnabled(true));
            ViewUtils.showErrorDialog(activity, error);
        }
    }

}
