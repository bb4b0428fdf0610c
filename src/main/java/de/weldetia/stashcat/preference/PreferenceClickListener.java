/*
 * Routes taps from the main preferences screen to what they open. One listener instance is shared
 * by every row and button, and it compares the clicked view by reference against the fragment's
 * view fields to pick an action. Most rows swap a settings sub-screen into R.id.container through
 * the fragment's replaceFragment, the purchase row starts a separate activity, and the reset
 * button starts the logout flow. The fields it compares are set in the fragment's initViews, so
 * they only match after that has run.
 */
package de.weldetia.stashcat.preference;

import android.content.Intent;
import android.view.View;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.InAppPurchaseActivity;
import de.weldetia.stashcat.credentials.AccountSettingsFragment;
import de.weldetia.stashcat.datausage.DataUsageFragment;
import de.weldetia.stashcat.developer.DeveloperFragment;
import de.weldetia.stashcat.donotdisturb.NotificationSettingsFragment;
import de.weldetia.stashcat.donotdisturb.PrivacySettingsFragment;
import de.weldetia.stashcat.fragments.preference.profile.ProfilePreferenceFragment;
import de.weldetia.stashcat.registration.ActiveRegistrationTokensFragment;
import de.weldetia.stashcat.fragments.settings.security.SecurityPreferenceFragment;
import de.weldetia.stashcat.settings.view.PreferenceViewFragment;
import de.weldetia.stashcat.controllers.SessionLogout;

class PreferenceClickListener implements View.OnClickListener
{
    /**
     * The fragment whose package-private view fields are compared on each click and whose
     * navigation methods are called.
     */
    final PreferenceFragment fragment;

    PreferenceClickListener(PreferenceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by identity, so a view that matches none of the fields falls through
        // every branch and the click does nothing.
        if (v == fragment.resetButton)
        {
            // The context comes from the button itself rather than from the fragment's activity.
            new SessionLogout(fragment.resetButton.getContext()).logoutChoice(false);
        }
        else if (v == fragment.inAppPurchaseLayout)
        {
            // Starts a new activity on top, unlike the other rows, which replace the fragment
            // inside the current activity's container.
            Intent inAppPurchaseIntend = new Intent(fragment.getActivity(), InAppPurchaseActivity.class);
            fragment.startActivity(inAppPurchaseIntend);
        }
        else if (v == fragment.accountLayout)
        {
            fragment.replaceFragment(new AccountSettingsFragment(), true, R.id.container);
        }
        else if (v == fragment.profileLayout)
        {
            fragment.replaceFragment(new ProfilePreferenceFragment(), true, R.id.container);
        }
        else if (v == fragment.notificationsLayout)
        {
            fragment.replaceFragment(new NotificationSettingsFragment(), true, R.id.container);
        }
        else if (v == fragment.privacyLayout)
        {
            fragment.replaceFragment(new PrivacySettingsFragment(), true, R.id.container);
        }
        else if (v == fragment.dataManagementLayout)
        {
            fragment.replaceFragment(new DataUsageFragment(), true, R.id.container);
        }
        else if (v == fragment.securityLayout)
        {
            fragment.replaceFragment(new SecurityPreferenceFragment(), true, R.id.container);
        }
        else if (v == fragment.devLayout)
        {
            fragment.replaceFragment(new DeveloperFragment(), true, R.id.container);
        }
        else if (v == fragment.inviteUserLayout)
        {
            fragment.replaceFragment(new ActiveRegistrationTokensFragment(), true, R.id.container);
        }
        else if (v == fragment.viewLayout)
        {
            fragment.replaceFragment(new PreferenceViewFragment(), true, R.id.container);
        }
    }
}
