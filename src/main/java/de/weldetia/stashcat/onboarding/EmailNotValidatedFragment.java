/*
 * Shows a screen for an account whose email address is not yet confirmed and lets the user ask for
 * a new validation email. The address comes from the "email" argument, and tapping the resend
 * button builds an EmailRequest and calls the register API's resendValidationEmail. A true result
 * opens a non-cancelable info dialog whose OK button returns to the previous screen. A false
 * result only returns to the idle state, and an API error shows an error dialog. setLoading
 * toggles the button and the progress bar around the request.
 */
package de.weldetia.stashcat.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.params.auth2.EmailRequest;

public class EmailNotValidatedFragment extends ViewInitFragment {

    private Button resendButton;
    private String email;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_email_not_validated, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.confirm_email));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {
        // This is null when the caller did not set "email". The value is passed unchecked into the
        // EmailRequest.
        email = args.getString("email");
    }

    @Override
    protected void initViews(View v, Context c) {
        resendButton = v.findViewById(R.id.button_resend_email);
        progressBar = v.findViewById(R.id.progressBar);

        resendButton.setOnClickListener(view -> sendVerificationEmail());
    }

    private void sendVerificationEmail() {
        // False here is the busy state: the spinner shows and the button is disabled, so further
        // taps cannot start a second request until a callback restores it.
        setLoading(false);
        final EmailRequest emailReq = new EmailRequest(email);
        // The success callback may run off the UI thread, so the dialog is posted through
        // runOnUiThreadSafely; a false result ends the busy state without a dialog.
        BaseFragment.getApi().getRegisterApi().resendValidationEmail(emailReq, result -> ViewUtils.runOnUiThreadSafely(getActivity(),
                () -> {
                    if (result)
                        showEmailSentDialog();
                    else
                        setLoading(true);
                    }
                ),
                apiError -> handleError(apiError));
    }

    private void showEmailSentDialog() {
        setLoading(true);
        if (getContext() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.info);
        builder.setMessage(R.string.dialog_email_sent_description);
        builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            goBack();
        });
        // With no cancel path the user can leave only through OK, which also calls goBack.
        builder.setCancelable(false);
        builder.create().show();
    }

    private void handleError(ApiError error) {
        FragmentActivity activity = getActivity();
        // With no activity the fragment is detached, so the idle state is not restored and no
        // dialog is shown.
        if (activity != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> setLoading(true));
            ViewUtils.showErrorDialog(activity, error);
        }
    }

    /**
     * The flag reads inverted. True is the idle state (spinner gone, button enabled), and false is
     * the busy state (spinner visible, button disabled).
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.GONE : View.VISIBLE);
        resendButton.setEnabled(loading);
    }
}
