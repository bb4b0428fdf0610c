/*
 * Collects first name, last name, email and a repeated password to complete a registration that
 * started with a token. The token, inviting user, company and role arrive as arguments and are
 * shown in an HTML description. Submitting validates the fields, then sends a RegisterRequest
 * through the register API's activateRegistration. On success the email is stored in the auth
 * settings, a toast is shown, App.releaseFlag is set and the hosting activity is finished. On an
 * API error the form is enabled again and an error dialog is shown.
 */
package de.weldetia.stashcat.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.files.FieldValidator;
import de.weldetia.stashcat.files.UserRoleLabels;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.params.auth2.RegisterRequest;

public class RegisterFormFragment extends ViewInitFragment {

    private String token;
    private String user;
    private String company;
    private String role;

    private EditText nameField;
    private EditText surnameField;
    private EditText emailField;
    private EditText passwordField;
    private EditText passwordRepeatField;
    private Button createButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_register_form, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.create_account));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {
        token = args.getString("token");
        user = args.getString("user");
        company = args.getString("company");
        // A missing "role" key falls back to "unknown" before it is turned into a display label.
        // The other three values stay null when absent.
        role = UserRoleLabels.getRoleLabel(args.getString("role", "unknown"));
    }

    @Override
    protected void initViews(View v, Context c) {
        ConstraintLayout container = v.findViewById(R.id.container);
        nameField = v.findViewById(R.id.et_name);
        surnameField = v.findViewById(R.id.et_surname);
        emailField = v.findViewById(R.id.et_email);
        passwordField = v.findViewById(R.id.et_password);
        passwordRepeatField = v.findViewById(R.id.et_password_repeat);
        createButton = v.findViewById(R.id.button_create_account);
        progressBar = v.findViewById(R.id.progressBar);
        TextView textView = v.findViewById(R.id.tv_description);

        // The string resource is formatted with user, company and role in that order, then parsed
        // as HTML, so markup in the resource is rendered.
        textView.setText(Html.fromHtml(getString(R.string.registration_form_description,
                user, company, role)));

        createButton.setOnClickListener((view -> submitForm()));

        passwordRepeatField.setOnEditorActionListener((textView1, i, keyEvent) -> {
            // The keyboard's Done key on the last field acts like tapping the create button.
            // performClick returns true when a click listener ran, which marks the action as
            // handled.
            if (i == EditorInfo.IME_ACTION_DONE) {
                return createButton.performClick();
            }
            return false;
        });
        container.setOnClickListener(view -> ViewUtils.hideKeyboard(c, v));
    }

    private void submitForm() {
        if (!isFormValid()) {
            return;
        }

        // The button stays disabled until onAccountCreated or handleError runs, so no second
        // submit can be sent while one is pending.
        showLoading();

        final String firstname = nameField.getText().toString();
        final String lastname = surnameField.getText().toString();
        final String email = emailField.getText().toString();
        final String password1 = passwordField.getText().toString();
        final String password2 = passwordRepeatField.getText().toString();

        // The second argument is always null. Both password entries are sent, although validation
        // has already required them to match.
        RegisterRequest request = new RegisterRequest(
                token, null, firstname, lastname, email, password1, password2);
        BaseFragment.getApi().getRegisterApi().activateRegistration(request, response -> {
            // The email is saved before switching to the UI thread, using the value captured at
            // submit time and not the current field text.
            App.getAppComponent().getAuthSettings().setEmail(email);
            ViewUtils.runOnUiThreadSafely(getActivity(),
                    () -> onAccountCreated());
            }, apiError -> handleError(apiError));
    }

    private boolean isFormValid() {
        // The checks run left to right and && stops at the first one that returns false, so later
        // fields are not checked until earlier ones pass. For example, a 7-character password
        // fails the length check and the match check is never reached.
        return FieldValidator.validateNotEmpty(nameField) &&
                FieldValidator.validateNotEmpty(surnameField) &&
                FieldValidator.validateEmail(emailField) &&
                FieldValidator.validateMinLength(passwordField, 8, R.string.error_password_too_short) &&
                FieldValidator.validateMatch(passwordField, passwordRepeatField, R.string.error_passwords_do_not_match);
    }

    private void showLoading() {
        createButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        createButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void onAccountCreated() {
        hideLoading();
        // The toast uses the application context, so it stays visible after the activity is
        // finished below.
        Toast.makeText(
                App.getAppContext(),
                R.string.creating_account_success,
                Toast.LENGTH_LONG).show();

        App.releaseFlag = true;

        // getActivity is null if the fragment was detached while the request ran.
        if (getActivity() != null)
            getActivity().finish();
    }

    private void handleError(ApiError error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> hideLoading());
            ViewUtils.showErrorDialog(activity, error);
        }
    }
}
