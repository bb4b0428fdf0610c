/*
 * Reacts to push registration results. On registration the socket push switch is unchecked. On
 * unregistration the push switch is turned off and the socket service info dialog is shown.
 */
package de.weldetia.stashcat.donotdisturb;

import de.weldetia.stashcat.files.ViewUtils;

class PushSwitchListener implements NotificationSettingsFragment.OnPushActivationListener
{
	PushSwitchListener(final NotificationSettingsFragment fragment) {
		this.fragment = fragment;
	}

	final NotificationSettingsFragment fragment;

	@Override
	public void onPushRegistered()
	{
		ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> fragment.socketPushSwitch.setChecked(false));
	}

	@Override
	public void onPushUnregistered()
	{
		ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () ->
		{
			fragment.pushSwitch.setChecked(false);
			fragment.showSocketServiceInfoDialog();
		});
	}
}
