package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Log;

import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.cloud.File;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Datenbankklasse zur Verwaltung der Dateien, die zu einer noch zu versendenden Nachricht gehören.
 * Wir speichern dazu die {@link File#getId() File.id} eines jeden {@link File}s zusammen mit dem
 * Sendezeitpunkt und einer Zufallskennung der Nachricht.
 */
public class SendFileDao extends DatabaseHelper {
    public SendFileDao(Context context) {
        super(context);
    }

    /**
     * Akzeptiert eine leere Liste von Dateien.
     *
     * @return Anzahl der erfolgreich eingefügten Dateien
     */
    long insertSendFiles(SQLiteDatabase db, long sendTimestamp, long randomIdentifier, ArrayList<File> fileList) {
        long rowsAffected = 0;
        // An empty list skips the loop and returns 0 without touching the database.
        for (int i = 0; i < fileList.size(); i++) {
            long result = insertSendFile(db, sendTimestamp, randomIdentifier, fileList.get(i));

            // A failed insert returns -1. That file is skipped and not counted, and the remaining
            // files are still inserted.
            if (result != -1) {
                rowsAffected += 1;
            }
        }
        return rowsAffected;
    }

    /**
     * Fügt die Datei zur Tabelle der zu versendenden Dateien hinzu
     *
     * @param db               die Database, welche beschrieben werden soll
     * @param sendTimestamp    Zeitpunkt, an dem die Nachricht verschickt werden wird
     * @param randomIdentifier Zufallskennung der Nachricht
     * @param file             die Datei, deren ID gespeichert wird
     * @return die Zeilen-ID oder -1 bei einem Fehler
     */
    private long insertSendFile(SQLiteDatabase db, long sendTimestamp, long randomIdentifier, File file) {
        ContentValues values = new ContentValues();
        values.put("send_timestamp", sendTimestamp);
        values.put("file_id", file.getId());
        values.put("random_identifier", randomIdentifier);
        return db.insert("tbl_doto_send_files", null, values);
    }

    /**
     * get files of a specific message
     */
    protected ArrayList<File> getSendFiles(SQLiteDatabase db, long sendTimestamp, long randomIdentifier) {
        ArrayList<File> fileList = new ArrayList<>();
        // The send timestamp and the random identifier together identify one pending message. Both
        // must match the values used in insertSendFiles.
        String where = "send_timestamp=? AND random_identifier=?";
        String[] whereArgs = new String[]{Long.toString(sendTimestamp), Long.toString(randomIdentifier)};
        Cursor c = null;
        try {
            String selectQuery = "SELECT file_id FROM tbl_doto_send_files WHERE " + where;
            c = db.rawQuery(selectQuery, whereArgs);
            if (c.moveToFirst()) {
                fileList.ensureCapacity(c.getCount());
                // Iterates by count instead of by the result of moveToNext. The cursor must stay
                // positioned in step with the index, which is why moveToNext comes after each
                // read.
                for (int index = 0; index < c.getCount(); index++) {
                    final File file = new File();
                    // Only the id is filled in. All other File fields stay at their defaults.
                    file.setId(c.getLong(0));
                    fileList.add(file);
                    c.moveToNext();
                }
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fileList;
    }

    /**
     * Deletes all entries with the given send timestamp and random identifier.
     *
     * @return number of deleted rows
     */
    int deleteSendFiles(SQLiteDatabase db, long sendTimestamp, long randomIdentifier) {
        String where = "send_timestamp=? AND random_identifier=?";
        String[] whereArgs = new String[]{Long.toString(sendTimestamp), Long.toString(randomIdentifier)};
        // Returns 0 when no rows match, for example when the pair was never stored or was already
        // deleted.
        return db.delete("tbl_doto_send_files", where, whereArgs);
    }
}
