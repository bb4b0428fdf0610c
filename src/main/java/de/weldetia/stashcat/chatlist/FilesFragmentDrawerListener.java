/*
 * Passes file-drawer callbacks to FilesFragment: selection changes go to setItemSelected, a
 * selected file is removed from the list, closing the drawer redraws every row, and a model handed
 * over starts a move. The list calls skip when getFab returns null, while the move goes straight
 * to moveController.
 */
package de.weldetia.stashcat.chatlist;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.adapter.lists.FileListAdapter;
import de.weldetia.stashcat.filedrawer.FileDrawerViewController;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

class FilesFragmentDrawerListener implements FileDrawerViewController.FileDrawerViewControllerListener {
    final FilesFragment fragment;

    FilesFragmentDrawerListener(FilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFileAction(boolean selected, int position) {
        this.fragment.setItemSelected(selected, position);
    }

    @Override
    public void onFileSelected(File file) {
        FileListAdapter fileAdapter = this.fragment.getFab();
        if (fileAdapter == null)
            return;

        fileAdapter.removeFile(file);
    }

    @Override
    public void onClosed() {
        RecyclerView.Adapter rv = this.fragment.getFab();
        if (rv != null)
            rv.notifyDataSetChanged();
    }

    @Override
    public void onFileModel(MainListFileModel file) {
        this.fragment.moveController.startMove(file);
    }
}
