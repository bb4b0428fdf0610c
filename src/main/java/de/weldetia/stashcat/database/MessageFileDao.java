/*
 * Stores and reads the link rows that tie files to a message in tbl_files_reference, tagging each
 * row with the message item type. Saving first hands the file records themselves to FileDao2, then
 * writes one reference per file. Reading joins the references back to tbl_files through FileDao2's
 * column list and query helper. Every method works on a database passed in by the caller.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import de.weldetia.stashcat.model.settings.ItemSource;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageFileDao extends DatabaseHelper {

    /**
     * Type id written to object_type, so that message references stay apart from other item
     * sources that share the table.
     */
    private int messageTypeId = ItemSource.MESSAGE.getTypeId();

    public MessageFileDao(Context context) {
        super(context);
    }

    /**
     * Returns the number of references newly inserted; any exception is logged and the count
     * reached so far is returned.
     */
    public long saveMessageFiles(SQLiteDatabase db, Message message) {
        long insertedFiles = 0;
        try {
            long messageId = message.getId();
            ArrayList<File> messageFiles = message.getFiles();

            // File records are written first, so an exception there skips every reference write.
            FileDao2 fileDao2 = new FileDao2(context);
            fileDao2.insertOrUpdateFiles(db, messageFiles);
            for (File file : messageFiles) {
                long lastId = saveFileReference(db, messageId, file);
                if (lastId != -1) {
                    insertedFiles++;
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        return insertedFiles;
    }

    public long saveFileReference(SQLiteDatabase db, long messageId, File file) {
        ContentValues values = new ContentValues();
        values.put("object_id", messageId);
        values.put("object_type", messageTypeId);
        values.put("file_id", file.getId());

        // only a newly inserted reference yields a row id; an updated one counts as -1
        long updatedRows = db.update("tbl_files_reference", values, "object_id=? AND file_id=? AND object_type=? ", new String[]{Long.toString(messageId), Long.toString(file.getId()), Integer.toString(messageTypeId)});
        if (updatedRows <= 0) {
            return db.insert("tbl_files_reference", null, values);
        }
        return -1;
    }

    public ArrayList<File> getMessageFiles(SQLiteDatabase db, long messageId) {
        // The LEFT JOIN keeps a reference row even when its file id has no match in tbl_files.
        String sqlString = "SELECT " + FileDao2.getPrefixedFileColumns("f") + " FROM tbl_files_reference mf LEFT JOIN tbl_files f " +
                " ON mf.file_id=f.file_id WHERE object_id=? AND object_type=?";

        return FileDao2.queryFilesRaw(db, sqlString, new String[]{Long.toString(messageId), Integer.toString(messageTypeId)});
    }
}
