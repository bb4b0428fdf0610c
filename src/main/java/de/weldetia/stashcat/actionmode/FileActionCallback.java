/*
 * Thin ActionMode callback that forwards menu creation, preparation and clicks to
 * FileActionController, keeping the file model it was created for. The controller resolves
 * preparation and clicks against its current selection, not against this stored model. On
 * destruction the controller clears its selection and tells the listener about the deselection
 * only when the shared BooleanHolder's value is false.
 */
package de.weldetia.stashcat.actionmode;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import de.weldetia.stashcat.model.MainListFileModel;

class FileActionCallback implements ActionMode.Callback {
    final MainListFileModel fileModel;
    // controller vor business logic
    final FileActionController controller;

    FileActionCallback(FileActionController controller, MainListFileModel fileModel) {
        this.controller = controller;
        this.fileModel = fileModel;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return controller.onCreateMenu(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return controller.prepareMenu(menu, fileModel.getFile());
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return controller.handleMenuItem(mode, item, fileModel);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        controller.clearSelection(!controller.fileHelper.getValue());
    }
}
