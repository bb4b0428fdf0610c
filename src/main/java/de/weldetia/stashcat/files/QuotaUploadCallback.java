/*
 * Decides, once the storage quota is known, whether a prepared upload runs. When the file is
 * larger than the free space, the quota is null or fetching it fails, the request is closed and a
 * toast, the listener or both are informed. Otherwise FileTransferManager uploads the request,
 * with a temporary file and its output stream handed to a TempFileChunkListener. A completed
 * upload is recorded in FileDataManager under the request's type id before the listener's
 * onUploadComplete. A failed one shows a toast and goes through ComponentUtils.handleApiError
 * before the listener's onUploadError.
 */
package de.weldetia.stashcat.files;

import android.util.Log;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.FileTransferManager;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.tasks.ChunkedUploadTask;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.files.FileUploadParams;
import de.weldetia.stashcat_api.model.cloud.StorageQuota;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class QuotaUploadCallback implements FileDataManager.UpdateQuotaListener {

  final FileUploader.UploadListener listener;
  final FileUploadParams request;
  final FileUploader uploader;
  final long fileSize;
  final String fileName;
  final boolean useCompression;

  QuotaUploadCallback(FileUploader uploader, long fileSize, FileUploadParams request,
      FileUploader.UploadListener listener, String fileName, boolean useCompression) {
    this.uploader = uploader;
    this.fileSize = fileSize;
    this.request = request;
    this.listener = listener;
    this.fileName = fileName;
    this.useCompression = useCompression;
  }

  @Override
  public void onQuotaLoaded(StorageQuota quota) {
    if (quota != null) {
      // Free space arrives in kilobytes and is converted to bytes to compare with fileSize. For
      // example, 2048 KB free gives 2,097,152 bytes, so a 3,000,000-byte file is refused.
      long free = quota.getFree().getKilobytes() * 1024L;
      if (fileSize > free) {
        ViewUtils.runOnUiThreadSafely(uploader.activity, () ->
            Toast.makeText(uploader.activity, R.string.upload_cloud_full, Toast.LENGTH_SHORT)
                .show());
        StashLogger.debug(uploader.logTag, "upload_too_big !\nto upload: %d, free: %d",
            fileSize, free);
        // The request is closed before the listener is told, since no upload will use it.
        request.close();
        listener.onQuotaExceeded(fileSize, free);
      } else {
        try {
          // temporary file handed to the chunk listener together with its output stream
          File tempFile = new File(AppDirs.getUploadTempDir().getAbsolutePath(),
              new File(request.getName()).getName() + ((int) (Math.random() * 100)));
          tempFile.createNewFile();
          final FileOutputStream fos =
              new FileOutputStream(tempFile);
          // These locals are captured by the completion and error lambdas below.
          final FileUploadParams request = this.request;
          final FileUploader.UploadListener uploadCallback = listener;
          final ChunkedUploadTask.UploadListener fileCallback =
              file -> {
                StashLogger.info(uploader.logTag,
                    "Upload complete: \nSize: %dId:   %dName: %sExt:  %sPreview: %s",
                    file.getSize(), file.getId(), file.getName(), file.getExt(),
                    file.getPreviewURLString());
                FileDataManager.INSTANCE.insertFile(request.getTypeId(), file);
                uploadCallback.onUploadComplete(file);
              };
          final String name = fileName;
          final FileUploader.UploadListener errorCallback = listener;

          FileTransferManager.getInstance()
              .uploadFile(request, fileCallback,
                  error -> {
                    ViewUtils.runOnUiThreadSafely(uploader.activity,
                        () -> Toast
                            .makeText(uploader.activity,
                                String.format(uploader.activity.getString(R.string.upload_fail), name),
                                Toast.LENGTH_SHORT)
                            .show()
                        );
                    ComponentUtils.handleApiError(error);
                    errorCallback.onUploadError(error);
                  }, new TempFileChunkListener(this, fos, tempFile), useCompression
              );
        } catch (IOException e) {
          // If creating the temp file or its stream fails, INTERNAL_ERROR is reported to the
          // listener and the request is closed.
          StashLogger.error(uploader.logTag, "doUploadFile", e);
          listener.onUploadError(new ApiError(ErrorCode.INTERNAL_ERROR, ""));
          request.close();
        }
      }
    } else {
      // A null quota shows a toast and closes the request without calling the listener.
      try {
        final String name = fileName;
        ViewUtils.runOnUiThreadSafely(uploader.activity,
            () -> Toast.makeText(App.getAppContext(),
                "Uploading file " + name + " failed, please try again", Toast.LENGTH_SHORT).show());
        request.close();
      } catch (Exception e) {
        StashLogger.error(uploader.logTag, Log.getStackTraceString(e));
      }
    }
  }

  @Override
  public void onQuotaError(ApiError error) {
    // A failed quota lookup goes straight to the listener as an upload error, and the request is
    // then closed.
    listener.onUploadError(error);
    request.close();
  }
}
