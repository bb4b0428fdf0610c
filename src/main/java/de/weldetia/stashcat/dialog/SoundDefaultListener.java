/*
 * Reports -1 for the default sound, the same value the chooser treats as having no selection, and
 * stops the preview.
 */
package de.weldetia.stashcat.dialog;

import android.content.DialogInterface;

class SoundDefaultListener implements DialogInterface.OnClickListener {

  final NotificationSoundChooser chooser;
  final NotificationSoundChooser.CheckListener listener;

  SoundDefaultListener(NotificationSoundChooser notificationSoundChooser, NotificationSoundChooser.CheckListener listener) {
    this.chooser = notificationSoundChooser;
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.listener.onSoundSelected(-1);
    this.chooser.soundStore.stop();
  }
}
