/*
 * Keeps per-user read receipts for messages in tbl_seen. saveSeenList replaces a message's
 * receipts wholesale: it deletes the old rows, then writes each Seen by updating an existing
 * message/user row or inserting a new one. getSeenList reads them back one row per user,
 * preferring names from UserDataManager's user data over the stored ones. Missing dates are stored
 * as -1 and turned back into null on read.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.text.TextUtils;
import android.util.Log;

import de.weldetia.stashcat.chat.UserDataManager;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.messages.Seen;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SeenDao extends DatabaseHelper {


    public SeenDao(Context context) {
        super(context);
    }

    /**
     * Returns how many receipts were written; a receipt counts unless saveSeen returned -1, so an
     * update or a not-ready database also counts.
     */
    long saveSeenList(SQLiteDatabase db, long messageId, ArrayList<Seen> arrSeen) {
        // Clearing first means rows for users absent from arrSeen do not survive the save.
        deleteSeenForMessage(db, messageId);

        long count = 0;
        for (Seen seen : arrSeen) {
            long state = saveSeen(db, seen, messageId);
            if (state != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the affected row count on update, the new row id on insert, -1 if the insert fails,
     * or 0 when no row matched and the database is not ready.
     */
    private long saveSeen(SQLiteDatabase database, Seen seen, long messageId) {
        ContentValues values = new ContentValues();
        values.put("user_id", Long.valueOf(seen.getUserId()));
        values.put("message_id", Long.valueOf(messageId));
        values.put("first_name", seen.getFirstName());
        values.put("last_name", seen.getLastName());
        // A null seen time is stored as -1, which getSeenList maps back to null; change_time below
        // follows the same rule.
        values.put("timestamp", Long.valueOf(seen.getSeenAt() != null ? seen.getSeenAt().getTime() : -1));
        Date changeDate = seen.getChangeDate();
        values.put("change_time", Long.valueOf(changeDate != null ? changeDate.getTime() : -1));

        long updatedRows = database.update("tbl_seen", values, "message_id=? AND user_id=? ", new String[]{Long.toString(messageId), Long.toString(seen.getUserId())});
        if (updatedRows == 0L) {
            if (!isDatabaseReady(database)) {
                return updatedRows;
            }
            return database.insert("tbl_seen", null, values);
        }
        return updatedRows;
    }


    private void deleteSeenForMessage(SQLiteDatabase database, long messageId) {
        if (!isDatabaseReady(database)) {
            return;
        }
        database.delete("tbl_seen", "message_id=?", new String[]{Long.toString(messageId)});
    }

    public ArrayList<Seen> getSeenList(SQLiteDatabase database, long messageId) {
        ArrayList<Seen> arrSeen = new ArrayList<>();
        Cursor cursor = null;
        List<String> cols = new ArrayList<>();
        cols.add("user_id");
        cols.add("first_name");
        cols.add("last_name");
        cols.add("timestamp");
        cols.add("change_time");

        String query = "SELECT " + TextUtils.join(", ", cols);

        // GROUP BY user_id yields one row per user even if several rows were stored for this
        // message.
        query += " FROM " + "tbl_seen" + " WHERE " + "message_id" + "=? GROUP BY " + "user_id";
        String[] selectionArgs = {Long.toString(messageId)};
        StashLogger.info(TAG, query);
        try {
            cursor = database.rawQuery(query, selectionArgs);
            arrSeen.ensureCapacity(cursor.getCount());
            while (cursor.moveToNext()) {
                Seen seen = new Seen();
                long userId = cursor.getLong(0);

                // Data from UserDataManager wins; the stored names are only a fallback, and device
                // info is then empty instead of the user's image value.
                User user = UserDataManager.INSTANCE.getUser(userId);
                String firstName;
                String lastName;
                String deviceInfo;
                if (user != null) {
                    firstName = user.getFirstName();
                    lastName = user.getLastName();
                    deviceInfo = user.getImage();
                } else {
                    firstName = cursor.getString(1);
                    lastName = cursor.getString(2);
                    deviceInfo = "";
                }

                seen.setUserId(userId);
                seen.setFirstName(firstName);
                seen.setLastName(lastName);
                seen.setDeviceInfo(deviceInfo);

                long timestamp = cursor.getLong(3);
                seen.setSeenAt(timestamp == -1 ? null : new Date(timestamp));

                long time = cursor.getLong(4);
                seen.setChangeDate(time == -1 ? null : new Date(time));

                arrSeen.add(seen);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrSeen;
    }
}
