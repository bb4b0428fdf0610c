/*
 * Acts on user toggles of SecurityPreferenceFragment's switches. The PIN switch opens a
 * LockScreenFragment to disable or set the PIN, fingerprint is stored directly, and enabling
 * auto-answer first shows a warning.
 */
package de.weldetia.stashcat.fragments.settings.security;

import android.widget.CompoundButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.BaseFragment;

class SecuritySwitchListener implements CompoundButton.OnCheckedChangeListener
{

    final SecurityPreferenceFragment screen;

    SecuritySwitchListener(SecurityPreferenceFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        // Changes made by setChecked in code arrive without a prior touch and are ignored.
        if (!screen.switchTouched) return;

        if (compoundButton == screen.usePinSwitch) {
            // The rows change at once, even though the stored PIN setting only changes once the
            // lock screen completes; onResume resyncs them.
            screen.setRowsEnabled(isChecked);

            if (!isChecked)
                screen.replaceFragment(LockScreenFragment.newDisableInstance(), true, R.id.container);
            else
                screen.replaceFragment(LockScreenFragment.newInstance(true), true, R.id.container);
        }
        else if (compoundButton == screen.useFingerprintSwitch) {
            BaseFragment.getSession().getPrivacySettings().setFingerprintEnabled(isChecked);
        }
        else if (compoundButton == screen.autoAnswerSwitch) {
            if (isChecked) {
                screen.showAutoAnswerWarning();
            } else {
                BaseFragment.getSession().getPrivacySettings().setAutoAnswerKeyRequest(false);
            }
        }

        // Cleared after each handled change, so later programmatic changes are ignored until the
        // next touch.
        screen.switchTouched = false;
    }
}
