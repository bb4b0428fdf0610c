/*
 * Routes events from the file list to ChatFilesFragment. A tap on a file opens it, while a tap on
 * a folder is left unhandled. A click loads the items under the model's id, and a long click does
 * nothing.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.adapter.lists.FileListAdapter;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat_api.model.cloud.File;

class FileAdapterCallback implements FileListAdapter.AdapterListener {

    final ChatFilesFragment fragment;

    FileAdapterCallback(ChatFilesFragment chatFilesFragment) {
        this.fragment = chatFilesFragment;
    }

    @Override
    public boolean onFileTap(File file, int position) {
        // Returning false for folders tells the adapter the tap was not consumed here.
        if (file.isFolder()) {
            return false;
        }
        // Each opened file gets a new FilePreviewCallback, and all of that callback's methods are
        // no-ops.
        FileUtils.openFile(this.fragment.getActivity(), position, file, new FilePreviewCallback(this), true);
        return true;
    }

    @Override
    public void onFileClick(MainListFileModel fileModel) {
        // The model's id is passed as the target of the next file load, so a click replaces the
        // shown listing.
        this.fragment.loadFiles(fileModel.getId());
    }

    @Override
    public void onFileLongClick(MainListFileModel fileModel, int position) {

    }

    @Override
    public void onFileOptionsClick(MainListFileModel fileModel, int position) {
        // Pinned files get no options; a tap on their options does nothing.
        if (!fileModel.isPinned()) {
            this.fragment.messageAdapter.showFile(position, fileModel);
        }
    }
}
