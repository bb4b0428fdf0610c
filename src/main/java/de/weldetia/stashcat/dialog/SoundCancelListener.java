/*
 * Stops the sound preview when the sound chooser is cancelled.
 */
package de.weldetia.stashcat.dialog;

import android.content.DialogInterface;

class SoundCancelListener implements DialogInterface.OnCancelListener {

  final NotificationSoundChooser chooser;

  SoundCancelListener(NotificationSoundChooser notificationSoundChooser) {
    this.chooser = notificationSoundChooser;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    this.chooser.soundStore.stop();
  }
}
