/*
 * Listens to the file drawer for ChatFilesFragment. Only a file selection has an effect: the file
 * is removed from the fragment's adapter. File models, closing and file actions are ignored.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.filedrawer.FileDrawerViewController;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

class FileDrawerCallback implements FileDrawerViewController.FileDrawerViewControllerListener {

    final ChatFilesFragment fragment;

    FileDrawerCallback(ChatFilesFragment chatFilesFragment) {
        this.fragment = chatFilesFragment;
    }

    @Override
    public void onFileModel(MainListFileModel mainListFileModel) {
    }

    @Override
    public void onFileSelected(File file) {
        // This is the opposite of FileComponentCallback, which inserts a selected file into the
        // same adapter.
        this.fragment.adapter.removeFile(file);
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onFileAction(boolean z, int i) {
    }
}
