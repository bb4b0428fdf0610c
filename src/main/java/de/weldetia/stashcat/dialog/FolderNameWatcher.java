package de.weldetia.stashcat.dialog;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the create button of a CreateFolderDialog only while a name is entered.
 */
class FolderNameWatcher implements TextWatcher {

    final CreateFolderDialog dialog;

    FolderNameWatcher(CreateFolderDialog dialog) {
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
            // This checks the untrimmed length, so a name made only of spaces still enables the
            // button, unlike in FileNameWatcher.
            dialog.positiveButton.setEnabled(s.length() > 0);
        }
    }
}
