/*
 * Keeps the link table tbl_files_reference between files and the objects that hold them, always
 * tagged with the cloud ItemSource type id. A full replace clears every link of that type, writes
 * the files through FileDao2 and then adds one link per file, all in one transaction. Lookups join
 * the links back to tbl_files to rebuild the File objects for one object id.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat.model.settings.ItemSource;
import de.weldetia.stashcat_api.model.cloud.File;

import java.util.ArrayList;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stores references between files and the objects containing them, keyed by object id and
 * object type (here the cloud type).
 */
public class FileReferenceTable extends DatabaseHelper {

    private int objectType = ItemSource.CLOUD.getTypeId();

    public FileReferenceTable(Context context) {
        super(context);
    }

    /**
     * Removes all stored file references of this object type, then stores the files and
     * references to them.
     *
     * @param files the files to be set as references.
     * @return the number of newly inserted references, or -1 if the database was not ready.
     */
    public long replaceFileReferences(Map<Long, File> files) {
        // The map keys are dropped; only its values are stored, in the map's iteration order.
        ArrayList<File> sortedFiles = new ArrayList<>(files.values());
        long rowsAffected = -1;
        try {
            SQLiteDatabase db = getReadDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    db.delete(
                        "tbl_files_reference",
                        "object_type=?",
                        new String[]{Integer.toString(objectType)});
                    rowsAffected = insertFiles(db, sortedFiles);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
        }
        return rowsAffected;
    }

    /**
     * Writes the file rows first, then one reference per file, counting only references that were
     * newly inserted; an existing reference is updated in place and not counted. An exception is
     * logged and the count so far returned, so a caller's transaction still commits.
     */
    public long insertFiles(SQLiteDatabase db, ArrayList<File> files) {
        long rowsAffected = 0;
        try {

            FileDao2 fileDao = new FileDao2(context);
            fileDao.insertOrUpdateFiles(db, files);

            for (File file : files) {
                long rowid = insertFileReference(db, file);
                if (rowid != -1L) {
                    rowsAffected++;
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        return rowsAffected;
    }

    /**
     * Links the file under its parent id. Returns the new row id, or -1 when an existing link was
     * updated or the insert failed.
     */
    public long insertFileReference(SQLiteDatabase db, File file) {
        long id = -1;
        ContentValues values = new ContentValues();
        values.put("object_id", file.getParent_id());
        values.put("object_type", objectType);
        values.put("file_id", file.getId());

        int nrows = db.update("tbl_files_reference",
                              values,
                              "object_id=? AND file_id=? AND object_type=? ",
                              new String[]{
                                  Long.toString(file.getParent_id()),
                                  Long.toString(file.getId()),
                                  Integer.toString(objectType)
                              }
        );

        if (nrows <= 0) {
            id = db.insert("tbl_files_reference", null, values);
        }

        return id;
    }

    /**
     * The LEFT JOIN keeps a link even when its file row is missing, in which case the file columns
     * come back null and FileDao2.queryFilesRaw reads them as it does any row. Any failure is
     * logged and an empty list returned.
     */
    public ArrayList<File> getFileReferences(long objectId) {
        String query = "SELECT " + FileDao2.getPrefixedFileColumns("f") +
                           " FROM tbl_files_reference mf " +
                           "LEFT JOIN tbl_files f " +
                           " ON mf.file_id=f.file_id " +
                           "WHERE object_id=? AND object_type=?";

        StashLogger.debug(TAG, query);

        String[] args = new String[]{Long.toString(objectId), Integer.toString(objectType)};
        ArrayList<File> files = new ArrayList<>();
        try {
            SQLiteDatabase db = getWriteDatabase();
            db.beginTransaction();
            try {
                files = FileDao2.queryFilesRaw(db, query, args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }
        return files;
    }

}
