/*
 * Receives delete-dialog events from FileActionDialogs for the drawer: confirmDelete shows the
 * given model again at its position, and the start of a deletion closes the end-side drawer.
 */
package de.weldetia.stashcat.filedrawer;

import android.view.Gravity;

import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.share.FileActionDialogs;

class FileDrawerActionsListener implements FileActionDialogs.FileActionListener {

    final FileDrawerViewController controller;

    FileDrawerActionsListener(FileDrawerViewController controller) {
        this.controller = controller;
    }

    @Override
    public void confirmDelete(int position, MainListFileModel model) {
        controller.showFile(position, model);
    }

    @Override
    public void onDeleteStarted() {
        controller.drawerLayout.closeDrawer(Gravity.END);
    }
}
