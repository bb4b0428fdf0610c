/*
 * Forwards chunked-upload events to the TransferManager singleton: a chunk start registers the
 * upload under its tag, and each progress report passes written bytes, total length and the done
 * flag for that tag.
 */
package de.weldetia.stashcat.globals;

import de.weldetia.stashcat.tasks.ChunkedUploadTask;

class UploadProgressListener implements ChunkedUploadTask.ChunkProgressListener {
    final App app;

    UploadProgressListener(App app) {
        this.app = app;
    }

    @Override
    public void onChunkStart(ChunkedUploadTask.UploadTag tag) {
        TransferManager.getInstance().startUpload(tag);
    }

    @Override
    public void onProgress(ChunkedUploadTask.UploadTag tag, long written, long contentLength, boolean done) {
        TransferManager.getInstance().updateProgress(tag, written, contentLength, done);
    }
}
