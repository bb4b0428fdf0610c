package de.weldetia.stashcat.share;

import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.model.cloud.File;

/**
 * A download {@link FileCallbacks} that opens the downloaded file and notifies the controller
 */
class FileDownloadCallback implements FileCallbacks {

    /**
     * The controller used for opening or downloading files
     */
    final FileDownloadController controller;

    /**
     * The id of the request
     */
    final int requestId;

    /**
     * The managed {@link File}
     */
    final File file;

    /**
     * The flag passed on to {@link FileDownloadController#openOrDownload(int, File, boolean)}
     */
    final boolean flag;

    /**
     * Create a {@link FileDownloadCallback} with the given controller, flag, {@link File} and requestId
     *
     * @param controller the controller used for opening or downloading files
     * @param id         the id of the request
     * @param file       the {@link File} to open or download
     * @param flag       the flag passed on to {@link FileDownloadController#openOrDownload(int, File, boolean)}
     */
    FileDownloadCallback(FileDownloadController controller, int id, File file, boolean flag) {
        this.controller = controller;
        this.requestId = id;
        this.file = file;
        this.flag = flag;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Opens or downloads the {@link File} with the {@link FileDownloadController#openOrDownload(int, File, boolean)} function
     * and notifies {@link FileDownloadController#notifyFileReady(int, File)}
     */
    @Override
    public void onFileReady(java.io.File file) {
        // Opening runs before the ready notification; openOrDownload finds the downloaded local
        // file and opens it instead of starting another download.
        controller.openOrDownload(requestId, this.file, flag);
        controller.notifyFileReady(requestId, this.file);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Notifies {@link FileDownloadController#notifyError(int, String)}
     */
    @Override
    public void onError(String error) {
        controller.notifyError(requestId, error);
    }
}
