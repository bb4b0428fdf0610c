package de.weldetia.stashcat.share;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * A {@link FileCallbacks.FileDeleteListener} for showing toasts and removing deleted files and folders from {@link FileDataManager}
 */
class FileDeleteCallback implements FileCallbacks.FileDeleteListener {

    /**
     * The controller used for showing toasts
     */
    final FileActionDialogs owner;

    /**
     * Create a {@link FileDeleteCallback} with the given controller
     *
     * @param owner the controller used for showing toasts
     */
    FileDeleteCallback(FileActionDialogs owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSuccess(File file) {
        // Folders and files go through separate FileDataManager removals, both keyed by the parent
        // id and then the item id, so the cached entry is dropped from its parent's listing.
        if (file.isFolder()) {
            FileDataManager.INSTANCE.removeFolder(file.getParent_id(), file.getId());
            // The cache is updated before the toast is queued; the toast itself is posted through
            // runOnUiThreadSafely because this callback may arrive off the UI thread.
            ViewUtils.runOnUiThreadSafely(owner.activity, () -> Toast.makeText(FileDeleteCallback.this.owner.activity, R.string.frm_deleteFolderDone, Toast.LENGTH_SHORT).show());
        } else {
            FileDataManager.INSTANCE.removeFile(file.getParent_id(), file.getId());
            ViewUtils.runOnUiThreadSafely(owner.activity, () -> Toast.makeText(FileDeleteCallback.this.owner.activity, R.string.frm_deleteFileDone, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(File file) {
        // Nothing is removed from FileDataManager on failure, so the cached entry stays as it was;
        // only the toast text differs between folder and file.
        ViewUtils.runOnUiThreadSafely(owner.activity, () -> {
            if (file.isFolder()) {
                Toast.makeText(FileDeleteCallback.this.owner.activity, R.string.frm_deleteFolderFail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FileDeleteCallback.this.owner.activity, R.string.frm_deleteFileFail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
