/*
 * Shows a single-choice list of notification sounds from RingtonePlayer and previews each sound as
 * it is tapped. The chosen key goes to a CheckListener on OK, or -1 when the default button is
 * pressed. The dialog opens from the constructor. selectedIndex and soundStore are shared with the
 * Sound*Listener classes, which update the selection and stop the preview.
 */
package de.weldetia.stashcat.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.controllers.RingtonePlayer;

import java.util.Map;

public class NotificationSoundChooser {
  private Context context;
  /**
   * Holds a key of the ringtone map, not a list position; it starts as the caller's index and
   * changes on each tap.
   */
  int selectedIndex;
  RingtonePlayer soundStore;

  public NotificationSoundChooser(Context context2, int currentIndex, CheckListener cl) {
    this.context = context2;
    this.soundStore = new RingtonePlayer(context2);
    showDialog(currentIndex, cl);
  }

  private void showDialog(int currentIndex, CheckListener listener) {
    this.selectedIndex = currentIndex;
    Map<Integer, String> sounds = this.soundStore.getRingtones();
    String[] names = new String[sounds.size()];
    sounds.values().toArray(names);
    int selectedItem = -1;
    if (currentIndex != -1) {
      // A key missing from the map yields null, which matches no name, so no row is checked.
      selectedItem = indexOfName(names, (String) sounds.get(Integer.valueOf(this.selectedIndex)));
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    builder.setTitle(this.context.getString(R.string.noti_sound));
    builder.setSingleChoiceItems((CharSequence[]) names, selectedItem, (DialogInterface.OnClickListener) new SoundItemListener(this, sounds, names));
    builder.setOnCancelListener((DialogInterface.OnCancelListener) new SoundCancelListener(this));
    builder.setNeutralButton(this.context.getString(R.string.default_sound), new SoundDefaultListener(this, listener));
    builder.setNegativeButton(this.context.getString(R.string.abort), null);
    builder.setPositiveButton(this.context.getString(R.string.ok), new SoundOkListener(this, listener));
    builder.create().show();
  }

  /**
   * Turns a name into its list position, while keyOfName turns it into its map key; both compare
   * case-insensitively and take the first match.
   */
  private int indexOfName(String[] items, String name) {
    int i = 0;
    for (String item : items) {
      if (item.equalsIgnoreCase(name)) {
        return i;
      }
      i++;
    }
    return -1;
  }

  int keyOfName(Map<Integer, String> items, String name) {
    for (Integer i : items.keySet()) {
      if (((String) items.get(i)).equalsIgnoreCase(name)) {
        return i.intValue();
      }
    }
    return -1;
  }

  public interface CheckListener {
    void onSoundSelected(int i);
  }
}
