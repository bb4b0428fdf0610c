package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Log;

import de.weldetia.stashcat.model.ChatRef;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * handles reading and writing of unhandled message hashes to the database
 */
public class UnhandledHashDao extends DatabaseHelper {
    public UnhandledHashDao(Context context) {
        super(context);
    }

    /**
     * Saves a {@link ChatRef} to the internal database. It holds the hash name of the message (as name),
     * the chat id of the chat it belongs to and its entity type
     *
     * @param chatRef the ChatRef which holds all necessary properties as described above
     *
     * @return {@code true} if the ChatRef has been updated or written to the internal table
     */
    public boolean saveUnhandledHash(ChatRef chatRef) {
        try {
            SQLiteDatabase db = getWriteDatabase();
            // When the database is not ready, nothing is written and the method falls through to
            // return false.
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    // The result of the insert-or-update is ignored. true only means the statement ran
                    // without throwing, not that a row changed.
                    insertOrUpdateHash(db, chatRef);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return true;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            // Runs on every path, including the early returns inside the try block.
            releaseAll();
        }

        return false;
    }

    /**
     * Does an insert or update to the internal storage. First it tries to update the
     * ChatRef value with the same hash name.
     *
     * @param db      the {@link SQLiteDatabase} that will be used for the {@code SQL} statement
     * @param chatRef the ChatRef that will be inserted or updated on the database
     *
     * @return the row id of the inserted row, or -1 if a row was updated or the insert failed
     */
    private long insertOrUpdateHash(SQLiteDatabase db, ChatRef chatRef) {
        ContentValues values = new ContentValues();
        values.put("hash", chatRef.getName());
        values.put("chat_id", chatRef.getId());
        // Stores the text form of the entity type. queryHashes maps it back with
        // EntityType.findByKey, so the two must stay symmetric.
        values.put("chat_type", chatRef.getType().getText());

        // The hash name is the lookup key, so at most one row per hash is maintained through this
        // method.
        String where = "hash=? ";
        String[] whereArgs = new String[]{chatRef.getName()};

        int count = db.update("tbl_unhandled_message_hashes", values, where, whereArgs);
        // An update that matches no row (count 0) falls back to an insert. This makes saving the
        // same hash twice overwrite its chat id and type rather than add a second row.
        return (count <= 0) ? db.insert("tbl_unhandled_message_hashes", null, values) : -1;
    }

    /**
     * Returns all cached unhandled hash values from the internal database as {@link ChatRef}.
     *
     * @return a list of {@link ChatRef} which hold all message hash names which were cached
     */
    public ArrayList<ChatRef> getUnhandledHashes() {
        ArrayList<ChatRef> result = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadDatabase();
            // If the database is not ready, the empty list created above is returned.
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    result = queryAllHashes(db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return result;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
            // On any failure the caller gets the list as it stood: empty if the query threw before
            // assignment.
            return result;
        } finally {
            releaseAll();
        }

        return result;
    }

    /**
     * Queries all rows of the unhandled hashes table
     *
     * @param db the database that will be queried upon
     *
     * @return list of {@link ChatRef} which represent the internally saved hash values
     */
    private ArrayList<ChatRef> queryAllHashes(SQLiteDatabase db) {
        // Passing null gives unprefixed column names, for example "hash, chat_id, chat_type", for
        // a single-table select. A prefix such as "t" would give "t.hash, t.chat_id, t.chat_type".
        final String TABLE_UNHANDLED_HASHES_COLUMNS = buildHashColumns(null);
        final String SELECT_ALL_UNHANDLED_HASHES = "SELECT " + TABLE_UNHANDLED_HASHES_COLUMNS + " FROM "
                + "tbl_unhandled_message_hashes";

        return queryHashes(db, SELECT_ALL_UNHANDLED_HASHES);
    }

    /**
     * Builds a prebuilt SQL-String for the Hash table
     *
     * @param table prefix for the prescribed table
     *
     * @return a prebuilt String that holds the hash table fields
     */
    private static String buildHashColumns(String table) {
        table = (table != null) ? table + "." : "";
        // The column order here fixes the cursor indexes used in queryHashes: 0 is hash, 1 is
        // chat_id, 2 is chat_type.
        return table + "hash, "
                + table + "chat_id, "
                + table + "chat_type";
    }

    /**
     * Queries the unhandled hashes table with an already prebuilt {@code SQL} statement
     *
     * @param db       the database that will be queried upon
     * @param rawQuery the already built query that will be executed
     *
     * @return list of {@link ChatRef} which represent the just queried hash values
     */
    private static ArrayList<ChatRef> queryHashes(SQLiteDatabase db, String rawQuery) {
        ArrayList<ChatRef> result = new ArrayList<>();
        Cursor cursor = null;

        try {
            // No bind arguments. The query must be fully built, without placeholders.
            cursor = db.rawQuery(rawQuery, null);
            if (cursor.moveToFirst()) {
                result.ensureCapacity(cursor.getCount());
                do {
                    String hashName = cursor.getString(0);
                    long chatId = cursor.getLong(1);
                    // The type is looked up from the stored text written by insertOrUpdateHash.
                    EntityType type = EntityType.findByKey(cursor.getString(2));
                    ChatRef chatRef = new ChatRef(hashName, chatId, type);

                    result.add(chatRef);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(FileDao2.class.getSimpleName(), Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Helper method that deletes a hash name from the internal table
     *
     * @param hashName name of the hash value that needs to be deleted
     *
     * @return {@code true} if the delete statement has been executed
     */
    public boolean deleteHash(String hashName) {
        try {
            SQLiteDatabase db = getWriteDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    // The number of deleted rows is discarded. Deleting a hash that does not exist
                    // still returns true.
                    deleteHashRow(db, hashName);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return true;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            releaseAll();
        }

        return false;
    }

    /**
     * Deletes a single row by its {@code hash} name.
     *
     * @param db       the database to operate on
     * @param hashName name of the hash value that will be deleted
     */
    private int deleteHashRow(SQLiteDatabase db, String hashName) {
        String whereClause = "hash=?";
        String[] whereArgs = new String[]{hashName};
        // Returns the number of rows removed, which is 0 when the hash is absent.
        return db.delete("tbl_unhandled_message_hashes", whereClause, whereArgs);
    }
}
