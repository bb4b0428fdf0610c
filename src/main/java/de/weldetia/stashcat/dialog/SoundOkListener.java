/*
 * Reports the selected sound key on OK and stops the preview.
 */
package de.weldetia.stashcat.dialog;

import android.content.DialogInterface;

class SoundOkListener implements DialogInterface.OnClickListener {

  final NotificationSoundChooser chooser;
  final NotificationSoundChooser.CheckListener listener;

  SoundOkListener(NotificationSoundChooser notificationSoundChooser, NotificationSoundChooser.CheckListener listener) {
    this.chooser = notificationSoundChooser;
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // This is the key of the last tapped row, or the starting index if no row was tapped.
    this.listener.onSoundSelected(this.chooser.selectedIndex);
    this.chooser.soundStore.stop();
  }
}
