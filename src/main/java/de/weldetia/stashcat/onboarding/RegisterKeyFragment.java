/*
 * First step of registration: the user enters a registration key, which is checked with the
 * register API's checkRegisterToken. If the key is accepted, the callback's user, company and role
 * are bundled with the key under "token", "user", "company" and "role". A TermsOfUseFragment is
 * then put into R.id.container. A help item in the options menu opens a WebViewFragment showing
 * the raw registration_info HTML resource. API errors enable the check button again and show an
 * error dialog.
 */
package de.weldetia.stashcat.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.settings.TermsOfUseFragment;
import de.weldetia.stashcat.settings.WebViewFragment;
import de.weldetia.stashcat.files.FieldValidator;
import de.weldetia.stashcat.files.RawResourceReader;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.params.auth2.TokenRequest;

public class RegisterKeyFragment extends ViewInitFragment {

    private EditText keyField;
    private Button checkButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_register_key, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null)
            return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.register_no_account_yet));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {

    }

    @Override
    protected void initViews(View v, Context c) {
        ConstraintLayout container = v.findViewById(R.id.container);
        keyField = v.findViewById(R.id.et_password);
        checkButton = v.findViewById(R.id.button_check);
        progressBar = v.findViewById(R.id.progressBar);

        checkButton.setOnClickListener((view -> checkKey(keyField.getText().toString())));

        keyField.setOnEditorActionListener((textView, i, keyEvent) -> {
            // The keyboard's Done key runs the same check as the button.
            if (i == EditorInfo.IME_ACTION_DONE) {
                return checkButton.performClick();
            }
            return false;
        });
        container.setOnClickListener(view -> ViewUtils.hideKeyboard(c, v));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // setHasOptionsMenu(true) in onCreateView is what makes the framework call this method.
        inflater.inflate(R.menu.menu_register_key_check, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the help item is handled here. The result of super is returned in every case, so
        // this method does not report the help item as consumed.
        if (item.getItemId() == R.id.action_help)
            showRegistrationInfo();
        return super.onOptionsItemSelected(item);
    }

    private void checkKey(String key) {
        // An empty key fails validation and no request is sent.
        if (isKeyPresent()) {
            // Only handleError enables the button again. The success path moves to the next screen
            // instead.
            showLoading();
            TokenRequest tokenReq = new TokenRequest(key);
            BaseFragment.getApi().getRegisterApi().checkRegisterToken(tokenReq, (user, company, role) -> {
                        // The token callback is posted to the UI thread before the fragment
                        // transaction is made.
                        ViewUtils.runOnUiThreadSafely(getActivity(),
                                () -> openRegisterConfirm(key, user, company, role));
                    },
                    apiError -> handleError(apiError));
        }
    }

    private void openRegisterConfirm(String key, String user, String company, String role) {

        TermsOfUseFragment fragment = new TermsOfUseFragment();
        Bundle args = new Bundle();
        args.putString("token", key);
        args.putString("user", user);
        args.putString("company", company);
        args.putString("role", role);
        fragment.setArguments(args);
        replaceFragment(fragment, true, R.id.container);
    }

    private void showRegistrationInfo() {
        // The HTML is read with the application context and passed as a string, under the info
        // title.
        String html = RawResourceReader.readRawResource(App.getAppContext(), R.raw.registration_info);
        BaseFragment fragment = WebViewFragment.newInstance(
                getString(R.string.info), html);
        replaceFragment(fragment, true, R.id.container);
    }

    private void showLoading() {
        checkButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        checkButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    private void handleError(ApiError error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> hideLoading());
            ViewUtils.showErrorDialog(activity, error);
        }
    }

    /**
     * This checks only for an empty field, so any non-empty text is sent to the server as the key.
     */
    private boolean isKeyPresent() {
        return FieldValidator.validateNotEmpty(keyField);
    }
}
