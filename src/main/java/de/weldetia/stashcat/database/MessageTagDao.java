/*
 * Stores message tags in two tables: tbl_tag holds each tag's id and name, and tbl_messages_tag
 * links a message id to a tag id with a timestamp. replaceMessageTags clears a message's links,
 * then saves each tag's row before its link. getMessageTags joins both tables back into Tag
 * objects. Every method works on a database the caller supplies.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Log;

import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.tags.Tag;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class MessageTagDao extends DatabaseHelper {

    public MessageTagDao(Context context) {
        super(context);
    }

    /**
     * removes all pre-existing tags for a message and adds the supplied tags to it.
     *
     * @return number of newly inserted message tags
     */
    public long replaceMessageTags(SQLiteDatabase db, long messageId, ArrayList<Tag> tags) {
        long count = 0;
        try {
            //delete all existing tags for this message
            db.delete("tbl_messages_tag", "message_id=?", new String[]{messageId + ""});
            //adding them again by force
            for (Tag tag : tags) {
                saveTag(db, tag);
                // If the list holds the same tag twice, the first copy inserts a link and the
                // second updates it and returns -1, so tag 5 listed twice yields a count of 1.
                count += insertOrUpdateMessageTag(db, messageId, tag) != -1 ? 1 : 0;
            }
        } catch (Exception e) {
            // Any failure, including a null list, stops the loop. Links already written stay,
            // since the delete and inserts share no transaction here, and the count so far is
            // returned.
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        return count;
    }

    private long insertOrUpdateMessageTag(SQLiteDatabase db, long messageId, Tag tag) {
        ContentValues values = new ContentValues();
        values.put("message_id", messageId);
        values.put("tag_id", tag.getId());
        // A missing date is stored as -1, which getMessageTags turns back into null.
        values.put("timestamp", tag.getDate() != null ? tag.getDate().getTime() : -1L);
        int count = db.update("tbl_messages_tag", values, "message_id=? AND tag_id=? ",
                new String[]{(Long.toString(messageId)), Long.toString(tag.getId())});
        // Returns the new row id only when no existing link matched; an updated row gives -1.
        return (count == 0) ? db.insert("tbl_messages_tag", null, values) : -1;
    }

    private long saveTag(SQLiteDatabase db, Tag tag) {
        ContentValues values = new ContentValues();
        values.put("tag_id", tag.getId());
        values.put("name", tag.getName());
        int count = super.updateRow(db, "tbl_tag", "tag_id", Long.toString(tag.getId()), values);
        // Inserts only when updateRow reports -1; any other result is treated as already saved and
        // returns -1.
        return (count == -1) ? db.insert("tbl_tag", null, values) : -1;
    }

    ArrayList<Tag> getMessageTags(SQLiteDatabase db, long messageId) {
        ArrayList<Tag> tags = new ArrayList<>();
        // The LEFT JOIN keeps links whose tag has no tbl_tag row, so their name reads as null.
        String rawQuery =
                "SELECT mt.tag_id, t.name, mt.timestamp FROM tbl_messages_tag mt LEFT JOIN tbl_tag t  ON mt.tag_id=t.tag_id " +
                        "WHERE message_id=?";
        String[] whereArgs = new String[]{Long.toString(messageId)};
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(rawQuery, whereArgs);
            if (cursor.moveToFirst()) {
                tags.ensureCapacity(cursor.getCount());
                do {
                    Tag tag = new Tag();
                    tag.setId(cursor.getLong(0));
                    tag.setName(cursor.getString(1));

                    long dateLong = cursor.getLong(2);
                    tag.setDate(dateLong == -1L ? null : new Date(cursor.getLong(2)));

                    tags.add(tag);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            // Only a failure to open is caught, and it yields the tags read so far. Other
            // exceptions propagate after the finally block closes the cursor.
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tags;
    }


}
