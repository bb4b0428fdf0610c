/*
 * Handles a tap on one auto-lock row. If it is not the currently selected row, it saves that row's
 * count as the PIN delay, moves the enabled flag from the old row to this one, and redraws both
 * rows.
 */
package de.weldetia.stashcat.adapters;

import android.view.View;

import de.weldetia.stashcat.globals.App;

/** Wählt beim Klick die Sperrzeit an der Position aus. */
class AutoLockClickListener implements View.OnClickListener {

    final AutoLockAdapter adapter;
    final int position;

    AutoLockClickListener(AutoLockAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (position != adapter.selectedPosition) {
            App.getAppComponent().getPrivacySettings().setPinDelay(adapter.items.get(position).getCount());
            adapter.items.get(position).setEnabled(true);
            adapter.items.get(adapter.selectedPosition).setEnabled(false);
            adapter.notifyItemChanged(position);
            // selectedPosition still names the old row here; AutoLockAdapter only updates it when
            // it rebinds the newly enabled row.
            adapter.notifyItemChanged(adapter.selectedPosition);
        }
    }
}
