/*
 * Prepares files from Uris or local File objects for upload to the cloud store and starts the
 * upload after a quota check. Each entry point opens an input stream and works out a file name, a
 * size and a rotation taken from MediaStore or EXIF data. buildUploadModel then wraps the stream
 * in FileUploadParams, either as scaled or re-encoded image bytes or as the stream itself.
 * checkQuotaAndUpload asks FileDataManager for the quota and hands the request, size and an
 * UploadListener to a QuotaUploadCallback, which decides whether the upload runs. The activity
 * given to the constructor supplies the ContentResolver and context and is also read by that
 * callback.
 */
package de.weldetia.stashcat.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.bundle.extras.ShareFragment;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.ImageSize;
import de.weldetia.stashcat.settings2.DataSettings;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.files.FileUploadParams;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUploader {

  /**
   * Package-visible so QuotaUploadCallback can post toasts on it. It is also cast to Context for
   * permission checks.
   */
  Activity activity;
  /**
   * Also read by QuotaUploadCallback for its own log lines.
   */
  String logTag = getClass().getName();
  /**
   * The settings component is fetched once, at construction. It supplies the user id and the image
   * size preferences.
   */
  private SettingsManager preferences = App.getAppComponent();

  public FileUploader(Activity activity) {
    this.activity = activity;
  }


  public void uploadPersonalFile(Uri uri) {
    // Personal scope targets the logged-in user's own id, with folder id 0.
    uploadUri(ScopeType.Personal, preferences.getAuthSettings().getUserId(), 0, uri);
  }

  /**
   * Receives the outcome of an upload started through checkQuotaAndUpload: either a quota refusal
   * with the requested and free byte counts, an API error, or the stored file.
   */
  public interface UploadListener {

    void onQuotaExceeded(long requested, long free);

    void onUploadError(ApiError error);

    void onUploadComplete(de.weldetia.stashcat_api.model.cloud.File file);
  }

  /**
   * Any failure, including a Uri that cannot be opened, is logged and dropped without notifying a
   * listener. Results go to a ToastUploadListener built for the file name, and scaling and
   * progress are both passed as true.
   */
  public void uploadUri(ScopeType scopeType, long targetId, long folderId, Uri uri) {
    try {
      ContentResolver resolver = activity.getContentResolver();
      InputStream stream = resolver.openInputStream(uri);
      String filename = getFileName(resolver, uri);
      int rotation = getOrientation(resolver, uri);

      FileUploadParams request = buildUploadModel(activity, filename, stream, rotation, folderId,
          scopeType, targetId, false);

      checkQuotaAndUpload(request, getFileSize(resolver, uri, stream), filename,
          new ToastUploadListener(this, filename), true, true);
    } catch (Exception ex) {
      StashLogger.error(logTag, Log.getStackTraceString(ex));
    }
  }

  public void uploadUriWithListener(ScopeType scopeType, long targetId, Uri uri,
      Uri fallbackUri, String extension, UploadListener uploadListener, boolean scale,
      boolean showProgress) {
    uploadUriToFolder(scopeType, targetId, 0, uri, fallbackUri, extension, uploadListener, scale,
        showProgress);
  }

  /**
   * fallbackUri and extension only affect the file name. The caller's listener is wrapped in a
   * StreamClosingUploadListener, which is also given the opened stream.
   */
  public void uploadUriToFolder(ScopeType scopeType, long targetId, long folderId,
      Uri uri, Uri fallbackUri, String extension, UploadListener uploadListener,
      boolean scale, boolean showProgress) {
    try {
      ContentResolver resolver = activity.getContentResolver();
      InputStream stream = resolver.openInputStream(uri);
      String filename =
          resolveFileName(resolver, uri, fallbackUri, extension);

      int rotation = getOrientation(resolver, uri);

      FileUploadParams request = buildUploadModel(activity, filename, stream, rotation, folderId,
          scopeType, targetId, false);

      checkQuotaAndUpload(request, getFileSize(resolver, uri, stream), filename,
          new StreamClosingUploadListener(this, stream, uploadListener), scale, showProgress);
    } catch (FileNotFoundException fnf) {
      // A missing file is only logged when storage permission is already granted. Otherwise
      // permission is requested, and the upload is not retried here.
      if (SystemPermissionUtils.hasStoragePermissions((Context) activity)) {
        StashLogger.error(logTag, Log.getStackTraceString(fnf));
      } else {
        SystemPermissionUtils.requestStoragePermissionsWithCode(activity, 25565);
      }
    } catch (Exception ex) {
      StashLogger.error(logTag, Log.getStackTraceString(ex));
    }
  }


  /**
   * Reads the MediaStore orientation column for the Uri. Returns 0 when the query yields no row or
   * when anything in the lookup throws.
   */
  private int getOrientation(ContentResolver resolver, Uri uri) {
    int rotation = 0;
    Cursor cursor = null;
    try {
      String[] orientationProjection = {MediaStore.Images.ImageColumns.ORIENTATION};

      cursor = resolver.query(uri, orientationProjection, null, null, null);

      if (cursor != null && cursor.moveToFirst()) {
        rotation = cursor
            .getInt(cursor.getColumnIndex(orientationProjection[0]));
      }
    } catch (Exception e) {
      StashLogger.error(logTag, Log.getStackTraceString(e));
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return rotation;
  }

  private String getFileName(ContentResolver resolver, Uri uri) {
    return resolveFileName(resolver, uri, uri, null);
  }

  /**
   * Prefers the provider's DISPLAY_NAME. Failing that, it takes the last path segment of the
   * resolved file path, or of fallback (or of uri when fallback is null) if resolving throws.
   * getFilePath returns null for an unresolved Uri, and calling split on that null throws, so that
   * case also lands in the fallback.
   */
  private String resolveFileName(ContentResolver resolver, Uri uri, Uri fallback, String extension) {
    Cursor cursor = resolver.query(uri, null, null, null, null);
    String filename = null;
    if (cursor != null) {
      int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
      if (idx >= 0) {
        cursor.moveToFirst();
        filename = cursor.getString(idx);
      }
      cursor.close();
    }

    if (filename == null) {
      String[] parts = null;
      try {
        parts = FilePathResolver.getFilePath(activity, uri).split("/");
      } catch (Exception ex) {
        if (fallback != null) {
          parts = fallback.toString().split("/");
        } else {
          parts = uri.toString().split("/");
        }
      }
      filename = parts[parts.length - 1];

      if (filename == null || filename.isEmpty()) {
        filename = ChatTextUtils.randomAlphanumeric(10);
      }
    }
    // extension holds a MIME type, which is mapped to a file extension. With image/jpeg,
    // MimeTypeMap gives jpg, so photo becomes photo.jpg while photo.jpg stays as it is.
    if (extension != null) {
      String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(extension);
      if (ext != null && !filename.endsWith(ext)) {
        filename = filename + "." + ext;
      }
    }

    return filename;
  }

  /**
   * Prefers the provider's SIZE column, with -1 marking the size as unknown. For an unknown size
   * it uses the channel size of a FileInputStream, or available() for other streams, which counts
   * only the bytes readable without blocking. An IOException there gives 0.
   */
  private long getFileSize(ContentResolver resolver, Uri uri, InputStream stream) {
    long fileSize = -1;
    Cursor cursor = resolver.query(uri, null, null, null, null);
    if (cursor != null) {
      cursor.moveToFirst();

      try {
        // An IllegalStateException while reading this column is treated as an unknown size.
        fileSize = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
      } catch (IllegalStateException ex) {
        StashLogger.warn(logTag, "getFileSize: ", ex);
        fileSize = -1;
      }
      cursor.close();
    }

    if (fileSize == -1) {
      try {
        fileSize = (stream instanceof FileInputStream)
            ? ((FileInputStream) stream).getChannel().size()
            : stream.available();
      } catch (IOException e1) {
        StashLogger.warn(logTag, "getFileSize: ", e1);
        fileSize = 0;
      }
    }

    return fileSize;
  }

  /**
   * Passes forceScale as true, so images are always re-encoded. uploadFileOptional takes the same
   * path with forceScale false.
   */
  public void uploadFile(File fileToUpload, long folderId, ScopeType scopeType, long targetId,
      boolean delete, String serviceTag, ComponentUtils.ComponentListener callback,
      boolean checkPermission) {
    uploadFileWithScaling(fileToUpload, folderId, scopeType, targetId, delete, serviceTag,
        callback, checkPermission, true);
  }

  public void uploadFileOptional(File fileToUpload, long folderId, ScopeType scopeType,
      long targetId, boolean delete, String serviceTag, ComponentUtils.ComponentListener callback,
      boolean checkPermission) {
    uploadFileWithScaling(fileToUpload, folderId, scopeType, targetId, delete, serviceTag, callback,
        checkPermission, false);
  }

  public void uploadFileWithScaling(File fileToUpload, long folderId, ScopeType scopeType,
      long targetId, boolean delete, String serviceTag, ComponentUtils.ComponentListener callback,
      boolean checkPermission, boolean forceScale) {
    // When checkPermission is set and file import is not allowed, a dialog is shown and nothing is
    // uploaded.
    if (checkPermission && !App.getAppComponent().isFileImportAllowed()) {
      showFileImportDenied(activity, true);
      return;
    }
    String filename = fileToUpload.getName();

    FileUploadParams request =
        createFileUpload(activity.getApplicationContext(), fileToUpload, folderId, scopeType,
            targetId, forceScale);

    // createFileUpload returns null after any failure while opening or building the request, and
    // that is reported to callback as INTERNAL_ERROR.
    if (request == null) {
      callback.onApiError(new ApiError(ErrorCode.INTERNAL_ERROR, "Internal Error", "Internal Error", ""));
      return;
    }

    // The listener receives the delete flag, the file itself, the callback and serviceTag. The
    // upload size comes from File.length().
    UploadListener uploadListener = new FileDeletingUploadListener(this, filename, delete,
        fileToUpload, callback, serviceTag);
    checkQuotaAndUpload(request, fileToUpload.length(), filename, uploadListener, true, true);
  }

  /**
   * The upload only begins inside QuotaUploadCallback, once the quota has arrived. useCompression
   * travels with that callback.
   */
  public void checkQuotaAndUpload(FileUploadParams request, long filesize,
      String filename, UploadListener listener,
      boolean useCompression,
      boolean showNotification
  ) {
    FileDataManager.INSTANCE.getQuota(new QuotaUploadCallback(this, filesize, request, listener,
        filename, useCompression));

  }

  /**
   * With showDialog set, shows a dialog whose single OK button only dismisses it. Otherwise, posts
   * a short toast through runOnUiThreadSafely with no activity.
   */
  public static void showFileImportDenied(Context context, boolean showDialog) {
    if (showDialog) {
      final AlertDialog dialog = new AlertDialog.Builder(context).create();
      dialog.setTitle(context.getString(R.string.title_not_allowed_fileimport));
      dialog.setMessage(context.getString(R.string.notallowed_fileimport));
      dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok),
          (dialog1, which) -> {
          });
      dialog.show();
    } else {
      ViewUtils.runOnUiThreadSafely((Activity) null, () -> Toast
          .makeText(context, context.getString(R.string.notallowed_fileimport),
              Toast.LENGTH_SHORT).show());
    }
  }

  /**
   * Opens an uploaded file in the viewer for its type, downloading it first when it is not on the
   * device.
   */
  void openFile(de.weldetia.stashcat_api.model.cloud.File file) {
    FileUtils.loadFile(activity, file, new FileUtils.GetFileListener() {
      @Override
      public void onStart() {
        StashLogger.warn(logTag, "uploaded file %d could not be loaded", file.getId());
      }

      @Override
      public void onFileReady(File localFile) {
        if (localFile != null) {
          ComponentUtils.openFileByType(activity, file, localFile);
        }
      }
    }, true);
  }

  /**
   * Opens TopBarActivity with share arguments for a one-item list. The activity must be a
   * BaseActivity, or the cast throws ClassCastException.
   */
  public void shareFile(de.weldetia.stashcat_api.model.cloud.File file) {
    List<de.weldetia.stashcat_api.model.cloud.File> items = new ArrayList<>(1);
    items.add(file);
    ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class,
        ShareFragment.createFilesArguments(items));
  }

  /**
   * Here the rotation comes from the file's EXIF data, unlike the Uri paths, which query
   * MediaStore. Any exception while opening the file or building the request is logged, and null
   * is returned.
   */
  private FileUploadParams createFileUpload(Context context, File file, long folderId,
      ScopeType scopeType, long chatId, boolean forceScale) {
    FileUploadParams request = null;
    int rotation = BitmapUtils.getExifRotation(file.getPath());
    FileInputStream stream = null;
    try {
      stream = new FileInputStream(file);
      request = buildUploadModel(context, file.getName(), stream, rotation, folderId, scopeType,
          chatId, forceScale);
    } catch (Exception ex) {
      StashLogger.error(logTag, Log.getStackTraceString(ex));
    }
    return request;
  }

  /**
   * Builds one of three kinds of request. When the size preference for the current network (Wi-Fi
   * or cellular) is not original and the file is an image, the image is scaled, the stream is
   * closed, and the file is renamed. The new name is the text before the first dot, then the size
   * name, then the extension, so photo.edit.jpg keeps only photo.
   */
  private FileUploadParams buildUploadModel(Context context, String name, InputStream stream,
      int rotation, long folderId, ScopeType scopeType, long typeId, boolean forceScale) {
    FileUploadParams request;
    String fileext = FileTypeUtils.getExtension(name);

    boolean isPreKitKat = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

    boolean connectedViaWifi = ComponentUtils.isWifiConnected(context);

    DataSettings dataSettings = preferences.getDataSettings();
    ImageSize imSize =
        (connectedViaWifi) ? dataSettings.getImageSizeWifi() : dataSettings.getImageSizeCellular();

    boolean isOriginalSize = (imSize == ImageSize.ORIGINAL);

    boolean isImage = (FileTypeUtils.getFileType(fileext) == FileTypeUtils.FileTypes.IMAGE);
    // isPng is only used by the scaling branch.
    boolean isPng = fileext.equalsIgnoreCase("PNG");

    StashLogger.info(logTag, "Extension to Upload: " + fileext);

    if (!isOriginalSize && isImage) {
      String newName = String
          .format("%s_%s.%s", name.split("\\.")[0], imSize.toString(), fileext);
      byte[] scaledImage =
          BitmapUtils.decodeScaled(stream, imSize.getTypeId(), rotation, isPng);

      try {
        stream.close();
      } catch (IOException e) {
        StashLogger.error(logTag, "scalePictures: unable to close the input Stream", e);
      }

      request = new FileUploadParams(scopeType, typeId, scaledImage, newName, folderId);
    } else {
      // before KitKat (or when forced) the image is re-encoded instead of streamed
      if ((isPreKitKat && isOriginalSize || forceScale) && isImage) {
        byte[] scaledImage = BitmapUtils.streamToPng(stream, rotation);
        try {
          stream.close();
        } catch (IOException e) {
          StashLogger.error(logTag, "scalePictures: unable to close the input Stream", e);
        }
        request = new FileUploadParams(scopeType, typeId, scaledImage, name, folderId);

      } else {
        // Non-images and unscaled images stay as a stream. The size recorded is available() at
        // this point, or 0 if that call throws.
        long size = 0;
        try {
          size = stream.available();
        } catch (IOException e) {
          e.printStackTrace();
        }
        request = new FileUploadParams(scopeType, typeId, stream, name, folderId, size);
      }
    }
    return request;
  }


}
