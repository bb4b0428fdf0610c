/*
 * Lets the user ask for a password reset for an email address, then shows a confirmation state on
 * the same screen. The button first validates the email and calls the auth API's resetPassword
 * with EmailOnlyParams. A true result swaps the description, hides the email input, relabels the
 * button, replaces the logo with a done icon and sets resetDone. Once resetDone is set, the same
 * button finishes the hosting activity instead of sending another request. A false result or an
 * API error shows a dialog and returns the button to its enabled state.
 */
package de.weldetia.stashcat.onboarding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.textfield.TextInputLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.files.FieldValidator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.params.auth.EmailOnlyParams;

public class ResetPasswordFragment extends ViewInitFragment {

    private TextView descriptionView;
    private EditText emailField;
    private TextInputLayout emailLayout;
    private Button resetButton;
    private ImageView logoView;

    private ProgressBar progressBar;
    private Drawable doneIcon;
    /**
     * This is set only after a successful reset. It switches the button's action from sending a
     * request to closing the activity.
     */
    private boolean resetDone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_reset_password, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.reset_password_button));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {

    }

    @Override
    protected void initViews(View v, Context c) {
        ConstraintLayout container = v.findViewById(R.id.container);
        resetButton = v.findViewById(R.id.button_reset_password);
        emailField = v.findViewById(R.id.et_email);
        progressBar = v.findViewById(R.id.progressBar);
        descriptionView = v.findViewById(R.id.tv_description);
        emailLayout = v.findViewById(R.id.textInputLayout);
        logoView = v.findViewById(R.id.iv_logo);

        // create can return null. In that case the check below skips mutate, and the logo is later
        // cleared instead of replaced.
        doneIcon = VectorDrawableCompat.create(c.getResources(), R.drawable.ic_done_white_24dp, null);
        if (doneIcon != null) {
            // mutate gives this drawable its own state, so changes to it do not affect other
            // drawables loaded from the same resource.
            doneIcon = doneIcon.mutate();
        }

        // The text is read at tap time. The Context from initViews is carried through to build the
        // result dialog.
        resetButton.setOnClickListener((view -> attemptReset(c, emailField.getText().toString())));

        emailField.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                return resetButton.performClick();
            }
            return false;
        });
        container.setOnClickListener(view -> ViewUtils.hideKeyboard(c, v));
    }

    private void attemptReset(Context context, String email) {
        if (resetDone) {
            if (getActivity() != null)
                getActivity().finish();
        } else if (FieldValidator.validateEmail(emailField)) {
            // False is the busy state here: the spinner is shown and the button disabled until a
            // result or an error arrives.
            setLoading(false);
            EmailOnlyParams params = new EmailOnlyParams(email);
            BaseFragment.getApi().getAuthApi().resetPassword(params, result -> ViewUtils.runOnUiThreadSafely(getActivity(),
                    () -> {
                        showResetResult(context, result);
                    }),
                    apiError -> handleError(apiError));
        }
    }

    /**
     * True means idle (spinner hidden, button enabled), and false means busy.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        resetButton.setEnabled(loading);
    }

    private void showResetResult(Context context, boolean result) {
        setLoading(true);
        // A false result leaves resetDone unset, so the user can correct the address and try
        // again.
        if (!result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.error);
            builder.setMessage(getString(R.string.email_does_not_exist));
            builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
            builder.create().show();
        } else {
            descriptionView.setText(R.string.password_successfully_reset);
            emailLayout.setVisibility(View.GONE);
            resetButton.setText(R.string.done);
            logoView.setImageDrawable(doneIcon);
            resetDone = true;
        }
    }

    private void handleError(ApiError error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> setLoading(true));
            ViewUtils.showErrorDialog(activity, error);
        }
    }
}
