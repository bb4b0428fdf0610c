/*
 * Routes taps, option clicks and long presses from the file list adapter into FilesFragment. If
 * the fragment's action mode is active, a tap or options click ends it first. Pinned entries get
 * neither the options drawer nor selection. A folder click loads that folder behind a progress
 * indicator. A file tap opens the file through FileUtils, with a FilePreviewListenerAdapter
 * reporting progress back to this fragment.
 */
package de.weldetia.stashcat.chatlist;

import de.weldetia.stashcat.adapter.lists.FileListAdapter;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

class FileItemListener implements FileListAdapter.AdapterListener {

    final FilesFragment fragment;

    FileItemListener(FilesFragment f) {
        fragment = f;
    }

    /**
     * An active action mode swallows the tap and only ends the mode. Folders return false without
     * being opened; other files are opened and true is returned.
     */
    @Override
    public boolean onFileTap(File file, int pos) {
        if (fragment.menuHelper.isActive()) {
            fragment.menuHelper.finishActionMode();
            return true;
        } else if (file.isFolder()) return false;

        // The row position goes along so the preview listener can mark that row while the download
        // runs.
        FileUtils.openFile(fragment.getActivity(), pos, file, new FilePreviewListenerAdapter(this), true);
        return true;
    }

    /**
     * Any action mode is ended first; pinned entries then stop here and never reach the file
     * drawer.
     */
    @Override
    public void onFileOptionsClick(MainListFileModel file, int n) {
        if (fragment.menuHelper != null) fragment.menuHelper.finishActionMode();
        if (file.isPinned()) return;
        fragment.fileDrawerController.showFile(n, file);
    }

    /**
     * A long press ends any current action mode and then starts selection with this model, unless
     * it is pinned.
     */
    @Override
    public void onFileLongClick(MainListFileModel file, int pos) {
        if (fragment.menuHelper == null) return;
        if (fragment.menuHelper.isActive()) fragment.menuHelper.finishActionMode();
        if (file.isPinned()) return;
        fragment.menuHelper.selectModel(file);
    }

    /**
     * Shows the progress indicator before asking the fragment to load the folder's contents.
     */
    @Override
    public void onFileClick(MainListFileModel file) {
        fragment.showProgress(true);
        fragment.loadFolder(file, true);
    }
}
