/*
 * Turns a content or file Uri into a local filesystem path where one can be found. getFilePath
 * picks a branch by the kind of Uri: document Uris from the external-storage, downloads or media
 * providers on KitKat and later, then any other content Uri, then file Uris. The document and
 * content branches look up the path through queryDataColumn, which reads the _data column of the
 * first matching row. Any exception inside the branches is logged, and the result is null, as it
 * is for an unmatched Uri or a missing row.
 */
package de.weldetia.stashcat.files;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.google.common.primitives.Longs;

import de.jalvirio.stashcat.stashlog.StashLogger;

public abstract class FilePathResolver {

  /**
   * Returns null instead of throwing. For example, the document id primary:DCIM/a.jpg from the
   * external storage provider yields the external storage directory plus /DCIM/a.jpg, while a
   * non-primary volume falls through and returns null.
   */
  public static String getFilePath(Context context, Uri uri) {
    // DocumentProvider
    String filePath = null;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract
          .isDocumentUri(context, uri)) {
        if (isExternalStorageDocument(uri)) {
          // Document ids take the form type:rest, so idParts[0] names the volume and idParts[1]
          // the path inside it.
          final String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
          final String type = idParts[0];
          if ("primary".equalsIgnoreCase(type)) {
            return Environment.getExternalStorageDirectory() + "/" + idParts[1];
          }
        } else if (isDownloadsDocument(uri)) {
          final String id = DocumentsContract.getDocumentId(uri);
          final Long longId = Longs.tryParse(id);
          final Uri contentUri =
              (longId != null) ? ContentUris.withAppendedId(
                  Uri.parse("content://downloads/public_downloads"), longId)
                  : Uri.parse(id);

          filePath = queryDataColumn(context, contentUri, null, null);
        } else if (isMediaDocument(uri)) {
          final String[] idParts = DocumentsContract.getDocumentId(uri).split(":");
          final String type = idParts[0];

          Uri contentUri = null;
          // Only the image, video and audio types map to a MediaStore table.
          if ("image".equals(type)) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
          } else if ("video".equals(type)) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
          } else if ("audio".equals(type)) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
          }

          // The part after the colon is the row id inside that table, matched against _id.
          final String selection = "_id=?";
          final String[] selectionArgs = new String[]{idParts[1]};

          filePath = queryDataColumn(context, contentUri, selection, selectionArgs);
        }
      }
      // MediaStore (and general)
      else if ("content".equalsIgnoreCase(uri.getScheme())) {
        filePath = queryDataColumn(context, uri, null, null);
      }
      // File
      else if ("file".equalsIgnoreCase(uri.getScheme())) {
        filePath = uri.getPath();
      }
    } catch (Exception e) {
      // Catches everything thrown by the lookups, so callers see null on failure instead of an
      // exception.
      StashLogger.error("UriUtil.getPath()", Log.getStackTraceString(e));
    }

    return filePath;
  }

  /**
   * Reads the _data column from the first row the query returns, and gives null when the provider
   * returns no cursor or no rows. getColumnIndexOrThrow throws IllegalArgumentException when the
   * column is absent; that propagates to getFilePath, which logs it.
   */
  private static String queryDataColumn(Context context, Uri uri, String selection,
      String[] selectionArgs) {
    String path = null;

    final String column = "_data";
    final String[] projection = {column};

    Cursor cursor = null;
    try {
      cursor = context.getContentResolver()
          .query(uri, projection, selection, selectionArgs, null);
      if (cursor != null && cursor.moveToFirst()) {
        final int column_index = cursor.getColumnIndexOrThrow(column);
        path = cursor.getString(column_index);
      }
    } finally {
      // Runs even when reading the column throws, so the cursor is closed on every path.
      if (cursor != null) {
        cursor.close();
      }
    }
    return path;
  }

  /**
   * These three authority checks select the branch in getFilePath; a document Uri whose authority
   * matches none of them stays unresolved.
   */
  private static boolean isExternalStorageDocument(Uri uri) {
    return "com.android.externalstorage.documents".equals(uri.getAuthority());
  }

  private static boolean isDownloadsDocument(Uri uri) {
    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
  }

  private static boolean isMediaDocument(Uri uri) {
    return "com.android.providers.media.documents".equals(uri.getAuthority());
  }
}
