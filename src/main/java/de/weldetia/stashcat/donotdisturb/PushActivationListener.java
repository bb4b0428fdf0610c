/*
 * Updates the NotificationSettingsFragment's push controls when a registration result arrives;
 * changes run through ViewUtils.runOnUiThreadSafely. Registration unchecks the socket switch.
 * Unregistration resets the GCM switch and shows not_registered in color_danger.
 */
package de.weldetia.stashcat.donotdisturb;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ViewUtils;

class PushActivationListener implements NotificationSettingsFragment.OnPushActivationListener
{
	final boolean enabled;
	final NotificationSettingsFragment fragment;

	PushActivationListener(final NotificationSettingsFragment fragment, final boolean enabled) {
		this.fragment = fragment;
		this.enabled = enabled;
	}

	@Override
	public void onPushRegistered()
	{
		ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () ->
		{
			fragment.socketPushSwitch.setChecked(false);
			fragment.gcmPushStatusText.setText(R.string.registered);
			fragment.gcmPushStatusText.setTextColor(fragment.color_ok);
		});
	}

	@Override
	public void onPushUnregistered()
	{
		ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () ->
		{
			// The listener is removed so this setChecked call fires no toggle. The new listener
			// passes the enabled value stored at construction, whatever isChecked is.
			fragment.gcmPushSwitch.setOnCheckedChangeListener(null);
			fragment.gcmPushSwitch.setChecked(false);
			fragment.gcmPushSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> fragment.onSocketToggled(enabled));
			fragment.gcmPushStatusText.setText(R.string.not_registered);
			fragment.gcmPushStatusText.setTextColor(fragment.color_danger);
		});
	}
}
