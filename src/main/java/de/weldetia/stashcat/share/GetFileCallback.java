package de.weldetia.stashcat.share;

import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * A {@link FileUtils.GetFileListener} for opening a loaded {@link File} or notifying the controller
 */
class GetFileCallback implements FileUtils.GetFileListener {

    /**
     * The controller used for opening files
     */
    final FileDownloadController controller;

    /**
     * A flag if the file should be opened once it is available
     */
    final boolean useExisting;

    /**
     * The id of the request
     */
    final int requestId;

    /**
     * The {@link File} to call a callback for
     */
    final File file;

    /**
     * Create a {@link GetFileCallback} with the given controller, flag and {@link File}
     *
     * @param controller  the controller used for opening files
     * @param useExisting the flag if the file should be opened once it is available
     * @param requestId   the id of the request
     * @param file        the {@link File} to call a callback for
     */
    GetFileCallback(FileDownloadController controller, boolean useExisting, int requestId, File file) {
        this.controller = controller;
        this.useExisting = useExisting;
        this.requestId = requestId;
        this.file = file;
    }

    /**
     * Opens the {@link File} or calls {@link FileDownloadController#notifyFileReady(int, File)}, depending on {@link #useExisting}
     */
    @Override
    public void onFileReady(java.io.File offlineUri) {
        // A null offlineUri falls through to notifyFileReady even when useExisting is set, so the
        // caller still gets a ready notification.
        if (useExisting && offlineUri != null) {
            FileUtils.openFile(controller.activity, requestId, file, null, true);
        } else {
            controller.notifyFileReady(requestId, file);
        }
    }

    /**
     * Notifies the controller about an error with an empty message
     */
    @Override
    public void onStart() {
        // A load start is reported as an error with an empty message; listeners have to treat an
        // empty message as "started", not as a failure.
        controller.notifyError(requestId, "");
    }
}
