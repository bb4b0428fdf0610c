/*
 * Implements the file action listener with empty methods. Neither the start of a delete nor a
 * delete confirmation from the dialogs changes anything in ChatFilesFragment.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.share.FileActionDialogs;
import de.weldetia.stashcat.model.MainListFileModel;

class FileActionCallback implements FileActionDialogs.FileActionListener {

    final ChatFilesFragment fragment;

    FileActionCallback(ChatFilesFragment chatFilesFragment) {
        this.fragment = chatFilesFragment;
    }

    @Override
    public void onDeleteStarted() {
    }

    @Override
    public void confirmDelete(int i, MainListFileModel mainListFileModel) {
    }
}
