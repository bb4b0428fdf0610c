package de.weldetia.stashcat.share;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * A {@link FileCallbacks.FileMoveListener}, which shows a toast and notifies {@link FileMoveController#finishMove()}
 */
class FileMoveCallback implements FileCallbacks.FileMoveListener {

    /**
     * The controller used for notifying {@link FileMoveController#finishMove()} and displaying toasts
     */
    final FileMoveController controller;

    /**
     * The target folder {@link File}
     */
    final File target;

    /**
     * Create a {@link FileMoveCallback} with the given controller and target {@link File}
     *
     * @param controller the controller used for notifying {@link FileMoveController#finishMove()} and displaying toasts
     * @param target     the target folder {@link File}
     */
    FileMoveCallback(FileMoveController controller, File target) {
        this.controller = controller;
        this.target = target;
    }

    /**
     * Updates the stored files, displays a toast for moving and then notifies {@link FileMoveController#finishMove()}
     */
    @Override
    public void onSuccess(File file) {
        // The cache move uses the selected model's file and its old parent id, not the file passed
        // to this callback; selectedFile must still be set here, which finishMove later clears.
        FileDataManager.INSTANCE.moveFile(controller.selectedFile.getFile().getParent_id(), target.getId(), controller.selectedFile.getFile());
        // Both branches end in finishMove, so the move mode is always left after a successful
        // move.
        ViewUtils.runOnUiThreadSafely(controller.activity, () -> {
            if (file.isFolder()) {
                Toast.makeText(controller.activity, controller.activity.getText(R.string.folder_moved), Toast.LENGTH_SHORT).show();
                controller.finishMove();
            } else {
                Toast.makeText(controller.activity, controller.activity.getText(R.string.file_moved), Toast.LENGTH_SHORT).show();
                controller.finishMove();
            }
        });
    }

    /**
     * Displays a toast for an error on moving and then notifies {@link FileMoveController#finishMove()}
     */
    @Override
    public void onError(File file) {
        // The cache is left unchanged on failure, but the move mode still ends, so the user must
        // start the move again.
        ViewUtils.runOnUiThreadSafely(controller.activity, () -> {
            Toast.makeText(controller.activity, controller.activity.getText(R.string.error_occurred), Toast.LENGTH_SHORT).show();
            controller.finishMove();
        });
    }
}
