package de.weldetia.stashcat.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the rename button of a RenameFileDialog only while the entered name is not blank.
 */
class FileNameWatcher implements TextWatcher {

    final RenameFileDialog dialog;

    FileNameWatcher(RenameFileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button only exists once the dialog is shown.
        if (dialog.positiveButton != null) {
            // The name is trimmed, so one made only of spaces keeps the button disabled. For
            // example, "  " trims to an empty string.
            dialog.positiveButton.setEnabled(!s.toString().trim().isEmpty());
        }
    }
}
