package de.weldetia.stashcat.files;

import de.weldetia.stashcat.tasks.ChunkedUploadTask;
import de.weldetia.stashcat.globals.App;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Nimmt die Bytes des Uploads entgegen und speichert sie in ein temporäres File.
 * Nach erfolgreichen Upload wird er aufgefordert den File zu dem neuen Destination File zu kopieren,
 * Hierbei kann der temporäre File wieder gelöscht werden
 */
class TempFileChunkListener implements ChunkedUploadTask.ChunkUploadListener {
    final QuotaUploadCallback owner;
    /**
     * Outputstream des Tempfiles
     */
    final OutputStream outputStream;
    final File tempFile;
    /**
     * Wird gesetzt, sobald ein Chunk nicht geschrieben werden konnte
     */
    private volatile boolean writeFailed;

    TempFileChunkListener(QuotaUploadCallback owner, OutputStream outputStream, File tempFile) {
        this.owner = owner;
        this.outputStream = outputStream;
        this.tempFile = tempFile;
    }

    /**
     * After a failed write, later chunks are skipped and the temp file is not moved to storage.
     */
    @Override
    public void onChunkReady(byte[] chunk) {
        if (writeFailed) {
            return;
        }
        try {
            outputStream.write(chunk);
        } catch (IOException e) {
            writeFailed = true;
            StashLogger.error(owner.uploader.logTag, "onChunkUploaded", e);
        }
    }

    @Override
    public void onUploaded(de.weldetia.stashcat_api.model.cloud.File file) {
        try {
            // The stream is closed before the move so every written byte is in the temp file. If
            // close throws, the move is skipped, and because the file is non-null the temp file is
            // not deleted.
            outputStream.close();
            if (file != null && !writeFailed) { // Nach erfolgreichem Upload wird der temporäre File in den Speicher übernommen
                FileUtils.moveFileToStorage(App.getAppContext(), tempFile, file);
            }
        } catch (IOException e) {
            StashLogger.error(owner.uploader.logTag, "onChunkUploadFinished", e);
        } finally {
            if (file == null || writeFailed) { // Wenn der Upload fehlgeschlagen ist, soll der temporäre File wieder gelöscht werden
                boolean deleted = tempFile.delete();
                StashLogger.debug(owner.uploader.logTag, "Upload temp file deleted ? %b", deleted);
            }
        }
    }
}
