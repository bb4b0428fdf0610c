/*
 * Opens the PIN-change screen or the auto-lock list in R.id.container when the matching row of
 * SecurityPreferenceFragment is tapped.
 */
package de.weldetia.stashcat.fragments.settings.security;

import android.view.View;

import de.weldetia.stashcat.R;

class SecurityClickListener implements View.OnClickListener
{

    final SecurityPreferenceFragment screen;

    SecurityClickListener(SecurityPreferenceFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view)
    {
        // Changing the PIN uses set mode.
        if (view == screen.pinCodeRow)
            screen.replaceFragment(LockScreenFragment.newInstance(true), true, R.id.container);
        else if (view == screen.autoLockRow)
            screen.replaceFragment(new AutoLockFragment(), true, R.id.container);
    }

}
