/*
 * Adapts ShareActions callbacks for FileShareViewController: a changed share is passed to
 * updateShareState, and after a share update the share buttons are hidden on the UI thread.
 */
package de.weldetia.stashcat.filedrawer;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.share.ShareActions;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.Share;

class FileShareListener implements ShareActions.ShareListener {

    final FileShareViewController fileShare;
    final FileShareViewController.FileShareViewControllerUIListener uiListener;
    final FragmentActivity activity;

    FileShareListener(FileShareViewController fileShare, FileShareViewController.FileShareViewControllerUIListener uiListener, FragmentActivity activity) {
        this.fileShare = fileShare;
        this.uiListener = uiListener;
        this.activity = activity;
    }

    @Override
    public void onShareChanged(long fileId, boolean isFolder, Share share) {
        fileShare.updateShareState(fileId, isFolder, share);
    }

    @Override
    public void onShareUpdated(long fileId, boolean isFolder, ApiError error) {
        // The ApiError argument is not consulted; without a UI listener nothing happens, otherwise
        // both button flags are set to false.
        if (uiListener != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> uiListener.setButtonVisibility(false, false));
        }
    }
}
