package de.weldetia.stashcat.files;

import de.weldetia.stashcat.donotdisturb.NotificationSettingsFragment;
import de.weldetia.stashcat.globals.App;

/**
 * Stores the given push id once push activation succeeds; a failure changes nothing.
 */
final class PushActivationHandler implements NotificationSettingsFragment.OnPushActivationListener {

  final int pushId;

  PushActivationHandler(int pushId) {
    this.pushId = pushId;
  }

  @Override
  public void onPushActivated() {
    App.getAppComponent().getPushSettings().setPushId(pushId);
  }

  @Override
  public void onPushActivationFailed() {
  }
}
