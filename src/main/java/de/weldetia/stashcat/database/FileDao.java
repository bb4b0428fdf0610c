/*
 * Stores, removes and reads cloud file rows in tbl_files. Each write method opens a database,
 * returns -1 when it is not ready, runs its work in one transaction and releases in finally, while
 * row handling goes to a new FileDao2 on every call. saveFile reaches FileDao2.insertOrUpdateFile
 * through deleteFile, and removeFile reaches FileDao2.deleteFile through insertFile. The two
 * readers build a SELECT from FileDao2's column list with bound arguments and release with
 * releaseAll.
 */
package de.weldetia.stashcat.database;

import android.content.Context;
import android.util.Log;

import de.weldetia.stashcat.model.settings.ItemSource;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.database.SQLiteDatabase;

public class FileDao extends DatabaseHelper {

    private int chatTypeId = ItemSource.CHAT.getTypeId();

	public FileDao(Context context) {
		super(context);
	}

	/**
	 * Saves a file to the database
	 */
	public long saveFile(File file) {
		// Stays -1 when the database is not ready or an exception is caught and logged.
		long res = -1;
		try {
			SQLiteDatabase db = getReadDatabase();
			if (!isDatabaseReady(db)) {
				return res;
			}

			db.beginTransaction();
			try {
				// deleteFile delegates to FileDao2.insertOrUpdateFile, so this call stores the
				// file.
				res = deleteFile(db, file);
				// If the delegate throws, this line is skipped, endTransaction rolls back and the
				// outer catch logs the error.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			release();
		}
		return res;
	}

    /**
     * All three batches share one transaction, so either every insert, update and delete commits
     * or none does.
     */
    public long saveFiles(Collection<File> bulkInsert, Collection<File> bulkUpdate, Collection<File> bulkDelete) {
		long res = -1;
		try {
			SQLiteDatabase db = getReadDatabase();
			if (!isDatabaseReady(db)) {
				return -1;
			}
            db.beginTransaction();


            try {
                res = insertFiles(db, bulkInsert);
                // Updates also go through insertOrUpdateFiles. res is overwritten at each step, so
                // the caller gets only the deleteFiles result.
                res = insertFiles(db, bulkUpdate);
                res = deleteFiles(db, bulkDelete);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			release();
		}
		return res;
	}

	/**
	 * Removes a single file from the database
	 */
	public long removeFile(File file) {
		long res = -1;
		try {
			SQLiteDatabase db = getReadDatabase();
			if (!isDatabaseReady(db)) {
				return res;
			}
			db.beginTransaction();
			try {
				// insertFile delegates to FileDao2.deleteFile, so this call removes the file row.
				res = insertFile(db, file);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			release();
		}
		return res;
	}

    /**
     * Works on the caller's open database and transaction; nothing is opened or released here.
     */
    public long insertFiles(SQLiteDatabase readableDatabase, Collection<File> files) {
        FileDao2 dao = new FileDao2(context);
        return dao.insertOrUpdateFiles(readableDatabase, files);
    }

    public long deleteFiles(SQLiteDatabase readableDatabase, Collection<File> files) {
        FileDao2 dao = new FileDao2(context);
        return dao.deleteFiles(readableDatabase, files);
    }

	public long insertFile(SQLiteDatabase readableDatabase, File file) {
        FileDao2 dao = new FileDao2(context);
		return dao.deleteFile(readableDatabase, file);
	}

	public long deleteFile(SQLiteDatabase readableDatabase, File file) {
        FileDao2 dao = new FileDao2(context);
		return dao.insertOrUpdateFile(readableDatabase, file);
	}

    /**
     * Returns the files whose owner id, scope and parent id match, or an empty list when the query
     * fails.
     */
    public ArrayList<File> getFilesByParent(EntityType messageType, long messageTypeId, long parentId) {
        String sql = "SELECT " + FileDao2.getPrefixedFileColumns(null)
                + " FROM tbl_files"
                + " WHERE type_id=? AND type=? AND parent_id=?";

        StashLogger.debug(TAG, sql);

        final String[] args = new String[]{
                Long.toString(messageTypeId),
                ScopeType.findByMessageType(messageType).getText(),
                Long.toString(parentId)
        };
        ArrayList<File> files = new ArrayList<>();
        try {
            SQLiteDatabase db = getWriteDatabase();

            db.beginTransaction();
            try {
                files = FileDao2.queryFilesRaw(db, sql, args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            // These readers pair getWriteDatabase with releaseAll, while the write methods pair
            // getReadDatabase with release.
            releaseAll();
        }
        return files;
    }

    /**
     * Looks up a single file by its id. Unlike the write methods, it does not check
     * isDatabaseReady before starting the transaction.
     */
    public File getFile(long fileId) {
        File fileRaw = null;
        String sql = "SELECT " + FileDao2.getPrefixedFileColumns(null)
                + " FROM tbl_files"
                + " WHERE file_id=?";

        StashLogger.debug(TAG, sql);

        final String[] args = new String[]{
                Long.toString(fileId)
        };
        ArrayList<File> files = new ArrayList<>();
        try {
            SQLiteDatabase db = getWriteDatabase();

            db.beginTransaction();
            try {
                files = FileDao2.queryFilesRaw(db, sql, args);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }
        // The first matching row wins; when there is no match or the query failed, fileRaw is
        // returned, which is still null.
        return files.size() > 0 ? files.get(0) : fileRaw;
    }
}
