/*
 * Puts a FingerprintDialog back in its idle look: hint colour, hint text and the fingerprint icon.
 * The dialog posts it after an error and cancels it on success.
 */
package de.weldetia.stashcat.dialog;

import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;

class FingerprintHintResetter implements Runnable {

    final FingerprintDialog dialog;

    FingerprintHintResetter(final FingerprintDialog trackDialog) {
        this.dialog = trackDialog;
    }

    @Override
    public void run() {
        // Reads the dialog's package-visible views directly, so onCreateView must already have set
        // them.
        dialog.statusView.setTextColor(ContextCompat.getColor(dialog.statusView.getContext(), R.color.hint_color));
        dialog.statusView.setText(dialog.statusView.getResources().getString(R.string.fingerprint_hint));
        dialog.iconView.setImageDrawable(ContextCompat.getDrawable(dialog.iconView.getContext(), R.drawable.fingerprint_round));
    }
}
