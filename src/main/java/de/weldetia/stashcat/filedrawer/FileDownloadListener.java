package de.weldetia.stashcat.filedrawer;

import de.weldetia.stashcat.share.FileDownloadController;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * Forwards download events to the file drawer controller. A start marks the row busy and disables
 * the download icon. An error only clears the busy mark. A ready file updates download state,
 * selection and preview, then closes and rebinds the delete button.
 */
class FileDownloadListener implements FileDownloadController.FileDownloadAndSendActionListener {

	final FileDrawerViewController fileDrawerViewController;

	FileDownloadListener(FileDrawerViewController fileDrawerViewController) {
		this.fileDrawerViewController = fileDrawerViewController;
	}

	@Override
	public void onDownloadStarted(int position) {
		fileDrawerViewController.notifyFileAction(true, position);
		fileDrawerViewController.downloadIcon.setEnabled(false);
	}

	@Override
	public void onFileReady(int position, File file) {
		// Clears the busy mark first, as in onDownloadError.
		fileDrawerViewController.notifyFileAction(false, position);
		fileDrawerViewController.updateDownloadState(file);
		fileDrawerViewController.notifyFileSelected(file);
		fileDrawerViewController.showFilePreview(file);
		fileDrawerViewController.notifyClosed();
		// Wraps the file in a fresh MainListFileModel whose BooleanHolder starts false for the
		// delete binding.
		fileDrawerViewController.bindDeleteButton(new MainListFileModel(file, new BooleanHolder(false)), position);
	}

	@Override
	public void onDownloadError(int position, String error) {
		fileDrawerViewController.notifyFileAction(false, position);
	}
}
