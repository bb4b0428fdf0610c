/*
 * Maps cloud File objects to and from rows of tbl_files in an SQLCipher database. Writes go
 * through toContentValues, which fixes how each column is encoded, and reads go through
 * queryFilesRaw, which expects its columns in the order produced by getPrefixedFileColumns. The
 * insert, update and delete helpers use a database the caller passes in and open no transaction.
 * deleteFilesBeforeUploadTime gets its own handle, reads and deletes old non-folder files in one
 * transaction and returns what it removed, while queryFilesByParent resolves files through
 * SendFileDao and FileDataManager.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Log;

import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.files.DateUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.cloud.Permission;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.model.enums.ResultStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class FileDao2 extends DatabaseHelper {


    public FileDao2(Context context) {
        super(context);
    }

    /**
     * Counts only files that insertOrUpdateFile newly inserted; updates and failed inserts return
     * -1 and are skipped.
     */
    public long insertOrUpdateFiles(SQLiteDatabase db, Collection<File> files) {
        long count = 0L;
        for (File file : files) {
            if (insertOrUpdateFile(db, file) == -1L)
                continue;
            count += 1L;
        }
        return count;
    }

    /**
     * Tries an update first and inserts only when no row matched, so calling it twice for the same
     * id leaves a single row.
     */
    public long insertOrUpdateFile(SQLiteDatabase db, File file) {
        ContentValues cv = toContentValues(file);

        String[] args = new String[]{Long.toString(file.getId())};

        int chatExists = db.update("tbl_files", cv, "file_id=? ", args);
        if (chatExists == 0) {
            return db.insert("tbl_files", null, cv);
        }

        // -1 here signals that an existing row was updated, not that the call failed.
        return -1L;
    }

    /**
     * The caller owns the database and any transaction; this loop only adds up the per-file
     * results.
     */
    public long deleteFiles(SQLiteDatabase db, Collection<File> files) {
        long count = 0L;
        for (File file : files) {
            if (deleteFile(db, file) == -1L) {
                continue;
            }
            count += 1L;
        }
        return count;
    }

    public long deleteFile(SQLiteDatabase db, File file) {

        String[] args = new String[]{Long.toString(file.getId())};

        // db.delete returns the number of rows removed for this file id.
        return db.delete("tbl_files", "file_id=? ", args);
    }

    /**
     * The returned files come from FileDataManager for the ids listed by SendFileDao, not from the
     * rows read here; the id list keeps the order that SendFileDao returned.
     */
    protected ArrayList<File> queryFilesByParent(final SQLiteDatabase db, final long parent_id, final long user_id) {

        SendFileDao sendFileDao = new SendFileDao(context);
        ArrayList<File> sendFiles = sendFileDao.getSendFiles(db, parent_id, user_id);
        ArrayList<Long> file_ids = new ArrayList<>(sendFiles.size());

        for (File file : sendFiles) {
            file_ids.add(file.getId());
        }

        return FileDataManager.INSTANCE.getFilesByArray(file_ids);
    }

    public static String getFileColumns() {
        return getPrefixedFileColumns(null);
    }

    /**
     * With prefix "f" every column becomes "f.file_id", "f.preview_base64" and so on, for use in
     * joins; null gives bare names. The 22 columns, in this order, are the indexes 0 to 21 read in
     * queryFilesRaw.
     */
    public static String getPrefixedFileColumns(String prefix) {
        String prefix_dot = prefix != null ? prefix + "." : "";
        return prefix_dot + "file_id, " + prefix_dot + "preview_base64, " + prefix_dot + "preview, " + prefix_dot + "ext, "
                + prefix_dot + "last_download, " + prefix_dot + "md5, " + prefix_dot + "mime, "
                + prefix_dot + "name, " + prefix_dot + "owner_id, " + prefix_dot + "type_id, "
                + prefix_dot + "type, " + prefix_dot + "permission, " + prefix_dot + "size, "
                + prefix_dot + "size_string, " + prefix_dot + "status, " + prefix_dot + "times_downloaded, "
                + prefix_dot + "uploaded_time, " + prefix_dot + "is_folder, " + prefix_dot + "parent_id, "
                + prefix_dot + "deleted, " + prefix_dot + "change_time, " + prefix_dot + "children_change_time";
    }

    /**
     * getType, getPermission and getStatus are dereferenced without checks, so each must be
     * non-null or this throws NullPointerException.
     */
    private ContentValues toContentValues(File file) {
        ContentValues cv = new ContentValues();

        cv.put("file_id", file.getId());
        cv.put("preview_base64", file.getPreview());
        cv.put("preview", file.getPreviewURLString());
        cv.put("ext", file.getExt());
        Date last_download = file.getLast_download();
        // A missing last download or upload time is written as -1, while a missing change time or
        // children change time is written as SQL NULL.
        cv.put("last_download", last_download != null ? last_download.getTime() : -1L);
        cv.put("md5", file.getMd5());
        cv.put("mime", file.getMime());
        cv.put("name", file.getName());
        cv.put("owner_id", file.getOwnerID());
        cv.put("type_id", file.getType_id());
        // Scope type and status are stored as their text and permission as its flags string;
        // queryFilesRaw rebuilds them with findByKey and the Permission constructor.
        cv.put("type", file.getType().getText());
        cv.put("permission", file.getPermission().getFlags());
        cv.put("size", file.getSize());
        cv.put("size_string", file.getSize_string());
        cv.put("status", file.getStatus().getText());
        cv.put("times_downloaded", file.getTimes_downloaded());
        Date uploaded = file.getUploaded();
        cv.put("uploaded_time", uploaded != null ? uploaded.getTime() : -1L);
        cv.put("is_folder", file.isFolder());
        cv.put("parent_id", file.getParent_id());
        cv.put("deleted", file.isDeleted());
        Date change_time = file.getChangeDate();
        cv.put("change_time", change_time != null ? Long.valueOf(change_time.getTime()) : null);
        Date children_change_time = file.getLatestFolderContentUpdate();
        cv.put("children_change_time", children_change_time != null ? Long.valueOf(children_change_time.getTime()) : null);
        return cv;
    }


    /**
     * The select clause must list columns in getFileColumns order, since fields are read by
     * position; for example, a query with "f." columns should use getPrefixedFileColumns("f").
     */
    public static ArrayList<File> queryFilesRaw(SQLiteDatabase db, String selectclause, String[] args) {
        ArrayList<File> files = new ArrayList<>();
        Cursor query = null;
        try {
            query = db.rawQuery(selectclause, args);
            if (query.moveToFirst()) {
                files.ensureCapacity(query.getCount());
                do {
                    String empty = "";
                    long file_id = query.getLong(0);
                    // Rows whose file_id reads as 0 are skipped, so the result can be shorter than
                    // the cursor's row count.
                    if (file_id != 0L) {
                        File file = new File();
                        file.setId(file_id);
                        file.setPreviewBase64(query.getString(1));
                        file.setPreview(query.getString(2));
                        // Extension, name and size text pass through nullToEmpty, and a null
                        // permission becomes an empty string before constructing Permission.
                        file.setExt(nullToEmpty(query.getString(3)));
                        long last_download = query.getLong(4);
                        // -1 in any of the four time columns is mapped to null; other values are
                        // epoch milliseconds.
                        file.setLast_download(last_download == -1L ? null : new Date(last_download));
                        file.setMd5(query.getString(5));
                        file.setMime(query.getString(6));
                        file.setName(nullToEmpty(query.getString(7)));
                        file.setOwnerID(query.getLong(8));
                        file.setType_id(query.getLong(9));
                        file.setType(ScopeType.findByKey(query.getString(10)));
                        String permission = query.getString(11);
                        file.setPermission(new Permission(permission != null ? permission : empty));
                        file.setSize(query.getInt(12));
                        file.setSize_string(nullToEmpty(query.getString(13)));
                        file.setStatus(ResultStatus.findByKey(query.getString(14)));
                        file.setTimes_downloaded(query.getLong(15));
                        long uploaded = query.getLong(16);
                        file.setUploaded(uploaded == -1L ? null : new Date(uploaded));
                        file.setFolder(query.getInt(17) == 1);
                        file.setParent_id(query.getLong(18));
                        file.setDeleted(query.getInt(19) == 1);
                        long change_time = query.getLong(20);
                        file.setChangeDate(change_time == -1L ? null : new Date(change_time));
                        long children_change_time = query.getLong(21);
                        file.setLatestFolderContentUpdate(children_change_time == -1L ? null : new Date(children_change_time));
                        files.add(file);

                    }
                } while (query.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(FileDao2.class.getSimpleName(), Log.getStackTraceString(e));
        } finally {
            if (query != null) {
                query.close();
            }
        }
        return files;
    }

    /**
     * Returns null when the database is not ready, otherwise the non-folder files that were
     * deleted, or whatever was assigned to files before an exception.
     */
    public ArrayList<File> deleteFilesBeforeUploadTime(Date date) {
        ArrayList<File> files = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadDatabase();

            if (!isDatabaseReady(db)) {
                return null;
            }

            StashLogger.debug(TAG, "Exec deleteFilesBeforeUploadTime before %s", DateUtils.formatDateTime(context, date));

            String selectclause = "SELECT " + getFileColumns() +
                    " FROM tbl_files" +
                    " WHERE " +
                    "uploaded_time < ?" +
                    " AND is_folder=?";

            StashLogger.debug(TAG, selectclause);
            // The same two arguments bind the SELECT and the DELETE, so both match the same rows.
            // For a date of 1000 ms, a file with uploaded_time 999 and is_folder 0 is selected and
            // deleted, and so is one stored with -1 for a missing upload date.
            String[] args = new String[]{
                    Long.toString(date.getTime()),
                    "0"
            };
            // Reading and deleting in one transaction keeps the returned list consistent with the
            // rows removed.
            db.beginTransaction();
            try {
                files = queryFilesRaw(db, selectclause, args);
                int rowsDeleted = db.delete("tbl_files", "uploaded_time < ?" + " AND " + "is_folder=?", args);
                StashLogger.debug(TAG, "Deleted files count: %d", rowsDeleted);
                db.setTransactionSuccessful();
            } finally {
                // If the delete throws, the transaction is not marked successful and is rolled
                // back, yet files still holds the rows already read.
                db.endTransaction();
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            // Also runs on the early return when the database is not ready.
            release();
        }
        return files;
    }

}
