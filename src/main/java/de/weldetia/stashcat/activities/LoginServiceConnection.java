/*
 * Binds the login activity to a remote key-value store service. When a service whose package name
 * contains the expected store package connects, its binder is wrapped in the store interface and
 * saved on the activity. The saved profiles are then shown at once, and again on each tap of the
 * now visible button. On disconnect the activity's store reference is cleared.
 */
package de.weldetia.stashcat.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import remote.loginstorer.service.aidl.KeyValueStore;

import de.jalvirio.stashcat.stashlog.StashLogger;

class LoginServiceConnection implements ServiceConnection {
  
  final LoginActivity activity;
  
  LoginServiceConnection(LoginActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public void onServiceConnected(final ComponentName name, final IBinder service) {
    if (name.getPackageName().contains("de.jalvirio.stashcat.stashcatloginstorer")) {
      activity.keyValueStore = KeyValueStore.Stub.asInterface(service);
      activity.showStashcatProfiles();
      activity.loginStorerButton.setVisibility(View.VISIBLE);
      activity.loginStorerButton.setOnClickListener(
          (View v) -> activity.showStashcatProfiles()
      );
    }
  }
  
  @Override
  public void onServiceDisconnected(final ComponentName name) {
    activity.keyValueStore = null;
    StashLogger.debug("Login", "onServiceDisconnected");
  }
}
