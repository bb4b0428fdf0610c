/*
 * Bridges rename callbacks from FileRenameController back to the drawer: the start and end of a
 * rename toggle the drawer's action buttons, a renamed file is pushed into FileDataManager, and
 * the final result goes to the drawer's listener with its position.
 */
package de.weldetia.stashcat.filedrawer;

import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.share.FileRenameController;
import de.weldetia.stashcat_api.model.cloud.File;

class DrawerRenameListener implements FileRenameController.FileRenameActionsListener {

    final FileDrawerViewController controller;

    DrawerRenameListener(FileDrawerViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onRenameEnd() {
        controller.setActionsEnabled(true);
    }

    @Override
    public void onRenameStart() {
        controller.setActionsEnabled(false);
    }

    @Override
    public void onItemRenamed(int pos, File currentFile) {
        // Stores the renamed file in the shared FileDataManager singleton so that other views
        // holding it see the new name.
        FileDataManager.INSTANCE.updateFile(currentFile);
    }

    @Override
    public void onRenameFinished(int pos, boolean result) {
        controller.notifyFileAction(result, pos);
    }
}
