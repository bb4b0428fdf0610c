/*
 * Closes whichever dialog its button belongs to; PushTokenDialog uses it for its OK button.
 */
package de.weldetia.stashcat.dialog;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {

    final PushTokenDialog dialog;

    DismissListener(final PushTokenDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Dismisses the DialogInterface passed in by the click, not the stored field.
        dialog.dismiss();
    }
}
