/*
 * Keeps company statuses, held as CompanyInfo, in tbl_status. saveStatuses replaces the whole
 * table inside one transaction, saving each entry through saveStatus, and calls release
 * afterwards. getStatuses reads every row back into CompanyInfo objects and calls releaseAll when
 * done. Timestamps are stored as epoch milliseconds and the notification flag as 1 or 0.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.text.TextUtils;
import android.util.Log;

import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.account.CompanyInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class StatusDao extends DatabaseHelper {

    public StatusDao(Context context) {
        super(context);
    }

    /**
     * Returns the count of saveStatus results other than -1, or 0 if the database is not ready;
     * any exception is logged and the count reached so far is returned.
     */
    public long saveStatuses(ArrayList<CompanyInfo> statuses) {
        long insertedRows = 0;
        try {
            SQLiteDatabase database = getReadDatabase();
            if (!isDatabaseReady(database)) {
                return 0;
            }
            database.beginTransaction();
            try {
                insertedRows = 0;
                // Deleting every row first makes the table mirror the given list; if the loop
                // throws, endTransaction runs without setTransactionSuccessful and the old rows
                // are restored.
                database.delete("tbl_status", null, null);
                for (CompanyInfo companyInfo : statuses) {
                    long rowId = saveStatus(database, companyInfo);

                    if (rowId != -1) {
                        insertedRows++;
                    }
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
        }

        return insertedRows;
    }

    /**
     * The result depends on updateRow keyed on status_id: on -1 the row is inserted and the new
     * row id returned, otherwise a second update matching both status_id and name returns its row
     * count.
     */
    public long saveStatus(SQLiteDatabase db, CompanyInfo statusData) {
        ContentValues values = new ContentValues();
        values.put("status_id", Long.valueOf(statusData.getId()));
        values.put("company_id", Long.valueOf(statusData.getCompanyId()));
        values.put("created", Long.valueOf(statusData.getCreated().getTime()));
        values.put("notificated", Integer.valueOf(statusData.isNotifications() ? 1 : 0));
        values.put("name", statusData.getName());

        long updatedRows = updateRow(db, "tbl_status", "status_id", Long.toString(statusData.getId()), values);
        return updatedRows == -1 ? db.insert("tbl_status", null, values) : db.update("tbl_status", values, "status_id=? AND name=? ", new String[]{Long.toString(statusData.getId()), statusData.getName()});
    }



    public ArrayList<CompanyInfo> getStatuses() {
        ArrayList<CompanyInfo> statusDataArrayList = new ArrayList<>();
        Cursor cursor = null;
        List<String> cols = new ArrayList<>();
        cols.add("status_id");
        cols.add("company_id");
        cols.add("created");
        cols.add("notificated");
        cols.add("name");
        String query = "SELECT " + TextUtils.join(", ", cols);

        query += " FROM tbl_status";

        try {
            cursor = getWriteDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {

                statusDataArrayList.ensureCapacity(cursor.getCount());
                do {
                    CompanyInfo status = new CompanyInfo();
                    status.setId(cursor.getLong(0));
                    status.setCompanyId(cursor.getLong(1));
                    // A stored -1 for created yields a null date.
                    status.setCreated(cursor.getInt(2) == -1 ? null : new Date(cursor.getLong(2)));
                    // Only 1 reads as notifications on, matching the 1 or 0 written by saveStatus.
                    status.setNotifications(cursor.getInt(3) == 1);
                    status.setName(cursor.getString(4));


                    statusDataArrayList.add(status);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseAll();
        }
        return statusDataArrayList;
    }

}
