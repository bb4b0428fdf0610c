package de.weldetia.stashcat.files;

import de.weldetia.stashcat.donotdisturb.NotificationSettingsFragment;
import de.weldetia.stashcat.globals.App;

/**
 * Stores the given push version once push activation succeeds; a failure changes nothing.
 */
final class PushActivationHandler implements NotificationSettingsFragment.OnPushActivationListener {

  final int pushId;

  PushActivationHandler(int pushId) {
    this.pushId = pushId;
  }

  @Override
  public void onPushRegistered() {
    App.getAppComponent().getNotificationSettings().setPushVersion(pushId);
  }

  @Override
  public void onPushUnregistered() {
  }
}
