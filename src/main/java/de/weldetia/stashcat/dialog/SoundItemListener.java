/*
 * Handles a tap on a sound row by turning the row position into a map key and playing that sound
 * as a preview.
 */
package de.weldetia.stashcat.dialog;

import android.content.DialogInterface;

import java.util.Map;

class SoundItemListener implements DialogInterface.OnClickListener {

  final NotificationSoundChooser chooser;
  final String[] names;
  final Map sounds;

  SoundItemListener(NotificationSoundChooser notificationSoundChooser, Map map, String[] strArr) {
    this.chooser = notificationSoundChooser;
    this.sounds = map;
    this.names = strArr;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    NotificationSoundChooser notificationSoundChooser = this.chooser;
    // The names follow the map's value order, so with {3: "Bell", 7: "Chime"}, position 1 gives
    // "Chime", then key 7, which is played and stored.
    notificationSoundChooser.selectedIndex = notificationSoundChooser.keyOfName(this.sounds, this.names[which]);
    this.chooser.soundStore.play(this.chooser.selectedIndex);
  }
}
