/*
 * Builds the account page of the settings. It fills in the login email, then shows or hides two of
 * its four rows from the session's company policy and appearance settings. One shared click
 * listener tells the rows apart by identity and replaces this page in R.id.container with the
 * matching screen. The toolbar gets a back arrow and the account title.
 */
package de.weldetia.stashcat.credentials;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.settings2.SettingsManager;

/**
 * The account page of the preferences: shows the login email and leads to the password,
 * encryption password, active devices and delete account screens. The password row is shown only
 * when the company lets users change their password, the delete row only when self deletion is
 * enabled for the account.
 */
public class AccountSettingsFragment extends ViewInitFragment {

    private View passwordRow;
    private View encryptionPasswordRow;
    private View activeDevicesRow;
    private View deleteAccountRow;

    /**
     * A single listener serves all four rows; onRowClicked picks the target by comparing the
     * clicked view with the stored fields.
     */
    private final View.OnClickListener rowClickListener = this::onRowClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_settings, container, false);
    }

    @Override
    protected void readArguments(Bundle bundle) {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar, the toolbar setup is skipped entirely.
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.label_account));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        // The session is read once, when the view is built; a later change in policy does not
        // update the rows until the view is rebuilt.
        SettingsManager session = BaseFragment.getSession();

        TextView emailText = view.findViewById(R.id.tv_email);
        emailText.setText(session.getUserInformation().getEmail());

        passwordRow = view.findViewById(R.id.ll_password);
        encryptionPasswordRow = view.findViewById(R.id.ll_encryption);
        activeDevicesRow = view.findViewById(R.id.ll_active_devices);
        deleteAccountRow = view.findViewById(R.id.ll_delete_account);

        // GONE also removes the row from the layout, so the rows below it move up.
        passwordRow.setVisibility(session.getCompanyPolicySettings().getCanChangePassword() ? View.VISIBLE : View.GONE);
        deleteAccountRow.setVisibility(session.getAppearanceSettings().isSelfDeletionEnabled() ? View.VISIBLE : View.GONE);

        passwordRow.setOnClickListener(rowClickListener);
        encryptionPasswordRow.setOnClickListener(rowClickListener);
        activeDevicesRow.setOnClickListener(rowClickListener);
        deleteAccountRow.setOnClickListener(rowClickListener);
    }

    /**
     * Compared by reference; a view that is not one of the four stored rows does nothing.
     */
    private void onRowClicked(View view) {
        if (view == passwordRow) {
            replaceFragment(new ChangeAccountPasswordFragment(), true, R.id.container);
        } else if (view == encryptionPasswordRow) {
            replaceFragment(new ChangeEncryptionPasswordFragment(), true, R.id.container);
        } else if (view == activeDevicesRow) {
            replaceFragment(new ActiveDevicesFragment(), true, R.id.container);
        } else if (view == deleteAccountRow) {
            // The delete screen is built through its factory method, while the other three use
            // plain constructors.
            replaceFragment(DeleteAccountFragment.newInstance(), true, R.id.container);
        }
    }
}
