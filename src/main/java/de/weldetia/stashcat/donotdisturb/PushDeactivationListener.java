/*
 * Handles the DeveloperFragment deactivation callback for the NotificationSettingsFragment,
 * running its changes through ViewUtils.runOnUiThreadSafely. On unregistration it checks the
 * socket push switch and shows not_registered in color_danger. On registration it quietly checks
 * the GCM switch again and shows registered in color_ok.
 */
package de.weldetia.stashcat.donotdisturb;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.developer.DeveloperFragment;

class PushDeactivationListener implements DeveloperFragment.OnPushDeactivationListener
{
	final NotificationSettingsFragment fragment;
	final boolean enabled;

	PushDeactivationListener(final NotificationSettingsFragment fragment, final boolean enabled) {
		this.fragment = fragment;
		this.enabled = enabled;
	}

	@Override
	public void onPushUnregistered()
	{
		ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () ->
		{
			fragment.socketPushSwitch.setChecked(true);
			fragment.gcmPushStatusText.setText(R.string.not_registered);
			fragment.gcmPushStatusText.setTextColor(fragment.color_danger);
		});
	}

	@Override
	public void onPushRegistered()
	{
		ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () ->
		{
			// The listener is detached so setChecked(true) fires no toggle. The replacement calls
			// onSocketToggled with the stored enabled flag.
			fragment.gcmPushSwitch.setOnCheckedChangeListener(null);
			fragment.gcmPushSwitch.setChecked(true);
			fragment.gcmPushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> fragment.onSocketToggled(enabled));
			fragment.gcmPushStatusText.setText(R.string.registered);
			fragment.gcmPushStatusText.setTextColor(fragment.color_ok);
		});
	}
}
