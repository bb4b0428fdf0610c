/*
 * Re-registers the push token with the activation listener it was built with, whichever way
 * revoking the old registration turns out. onPushRegistered also logs a warning that the old ID
 * was not revoked.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat.developer.DeveloperFragment;
import de.weldetia.stashcat.donotdisturb.NotificationSettingsFragment;
import de.jalvirio.stashcat.stashlog.StashLogger;

final class PushDeactivationHandler implements DeveloperFragment.OnPushDeactivationListener {

  final NotificationSettingsFragment.OnPushActivationListener activationListener;

  PushDeactivationHandler(
      NotificationSettingsFragment.OnPushActivationListener activationListener) {
    this.activationListener = activationListener;
  }

  @Override
  public void onPushUnregistered() {
    ComponentUtils.registerPushToken(activationListener);
  }

  @Override
  public void onPushRegistered() {
    StashLogger.warn(ComponentUtils.TAG, "forcePushUpdate: failed to revoke old ID");
    ComponentUtils.registerPushToken(activationListener);
  }
}
