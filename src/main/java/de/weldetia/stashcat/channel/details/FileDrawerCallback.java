package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.filedrawer.FileDrawerViewController;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * Of the file drawer events, this only reacts to preview requests; all others are ignored.
 */
class FileDrawerCallback implements FileDrawerViewController.FileDrawerViewControllerListener {

    final ChatFilesFragment fragment;

    FileDrawerCallback(ChatFilesFragment chatFilesFragment) {
        this.fragment = chatFilesFragment;
    }

    @Override
    public void notifyFileModel(MainListFileModel mainListFileModel) {
    }

    @Override
    public void showFilePreview(File file) {
        // A preview request removes the file from this fragment's list instead of showing a
        // preview.
        this.fragment.adapter.removeFile(file);
    }

    @Override
    public void closeIfOpen() {
    }

    @Override
    public void notifyFileAction(boolean z, int i) {
    }
}
