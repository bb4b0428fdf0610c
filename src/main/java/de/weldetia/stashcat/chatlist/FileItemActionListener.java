/*
 * Turns each action the user chooses for a file into a call on the owning FilesFragment's adapter
 * or controllers, which it reads through package-private fields, so those fields must be set
 * before any action arrives. Actions that need a list position first look it up from the adapter
 * by model.
 */
package de.weldetia.stashcat.chatlist;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.dialog.RenameFileDialog;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.interfaces.files.FileActionListener;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.other.NetworkUtils;

class FileItemActionListener implements FileActionListener {
    final FilesFragment fragment;

    FileItemActionListener(FilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(MainListFileModel file) {
        this.fragment.fileAdapter.select(file);
    }

    @Override
    public void onDeselect(MainListFileModel file) {
        this.fragment.fileAdapter.deselect(file);
    }

    @Override
    public void onRename(MainListFileModel file) {
        // The fragment may be detached, in which case getActivity is null and no dialog can be
        // shown, so the rename is dropped.
        FragmentActivity activity = this.fragment.getActivity();
        if (activity == null)
            return;

        RenameFileDialog
                .newInstance(file)
                .show(activity.getSupportFragmentManager(), "DialogFileRename");
    }

    @Override
    public void onDelete(MainListFileModel file) {
        int position = this.fragment.fileAdapter.getPosition(file);
        this.fragment.fileActions.confirmDelete(position, file);
    }

    @Override
    public void onMove(MainListFileModel file) {
        this.fragment.moveController.startMove(file);
    }

    @Override
    public void onOpen(MainListFileModel file) {
        int position = this.fragment.fileAdapter.getPosition(file);
        this.fragment.downloadController.openOrDownload(position, file.getFile(), true);
    }

    @Override
    public void onShare(MainListFileModel file) {
        this.fragment.optionsController.shareFile(file.getFile());
    }

    @Override
    public void onDownload(MainListFileModel file) {
        // Without a connection the download is not started and a no-internet dialog is shown
        // instead.
        if (NetworkUtils.isConnected(this.fragment.getActivity())) {
            int position = this.fragment.fileAdapter.getPosition(file);
            this.fragment.downloadController.startDownload(position, file.getFile(), false, true);
        } else {
            SystemUtils.showNoInternetDialog(this.fragment.getActivity());
        }
    }
}
