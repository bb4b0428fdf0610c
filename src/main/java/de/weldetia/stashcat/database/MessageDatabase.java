/*
 * Stores chat messages and chat activity entries in an SQLCipher database and reads them back as
 * Message objects. Rows with a positive server id go to tbl_messages and rows with id zero or
 * below go to tbl_chat_activity, while outgoing messages are inserted with a negative id and are
 * tracked by send_timestamp plus random_identifier until setMessageSent swaps in the server copy
 * or markMessageFailed flags them. Every read funnels through readMessages, whose column indices
 * depend on the order produced by buildColumnList, and which attaches files, tags and seen lists
 * through the other DAOs. Writes run inside a transaction, caught exceptions are logged through
 * StashLogger rather than rethrown, and every public method except queryLastChatMessage ends with
 * release or releaseAll.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.CompanySettingsPreferences;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.enums.DeliveryStatus;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.MessageKind;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.Location;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Relies on members it does not declare, which come from DatabaseHelper: getReadDatabase,
 * getWriteDatabase, isDatabaseReady, updateRow, findRowId, release, releaseAll, context and TAG;
 * the table and column constants below are shared by every SQL string built here.
 */
public class MessageDatabase extends DatabaseHelper {
    public static final String TABLE_MESSAGES = "tbl_messages";
    public static final String TABLE_CHAT_ACTIVITY = "tbl_chat_activity";
    public static final String TABLE_FILES = "tbl_files";
    /**
     * Tag rows point at messages through message_id; the two retention deletes at the end count
     * these rows per message to decide whether it is tagged.
     */
    public static final String TABLE_MESSAGE_TAG = "tbl_messages_tag";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SENDER_ID = "sender_id";
    public static final String KEY_KIND = "kind";
    public static final String KEY_HASH = "hash";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_TEXT = "text";
    public static final String KEY_ENCRYPTED = "encrypted";
    public static final String KEY_LIKED = "liked";
    /**
     * Holds the like count from getLikes, while the liked column holds the own-like flag as 1 or
     * 0.
     */
    public static final String KEY_LIKES = "liked_id";
    public static final String KEY_MESSAGE_ID = "message_id";
    /**
     * A row carries its target id in either chan_id or conversation_id and -1 in the other, or -1
     * in both for other target types; readMessages uses the -1 to decide which target to restore.
     */
    public static final String KEY_CHAN_ID = "chan_id";
    public static final String KEY_CONVERSATION_ID = "conversation_id";
    /**
     * For outgoing rows this is the message revision; together with random_identifier it
     * identifies a pending row until it is replaced or deleted.
     */
    public static final String KEY_SEND_TIMESTAMP = "send_timestamp";
    public static final String KEY_SEND_STATE = "send_state";
    public static final String KEY_IV = "iv";
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_UNREAD = "unread";
    public static final String KEY_MICROTIME = "microtime";
    public static final String KEY_RANDOM_IDENTIFIER = "random_identifier";
    public static final String KEY_LINKS = "links_json_string";
    /**
     * Written from isDecrypted and read back into setDecrypted, whatever the column name says.
     */
    public static final String KEY_WAS_DECRYPTED = "was_encrypted";
    public static final String KEY_DELETED_AT = "deleted";

    public MessageDatabase(Context context) {
        super(context);
    }

    /**
     * Writes one message synchronously on the calling thread; isSyncGot only decides the
     * notificated flag (0 when true, 1 when false), and nothing happens if the database is not
     * ready.
     */
    public void saveMessage(Message message, boolean isSyncGot) {
        try {
            SQLiteDatabase db = getReadDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    insertMessage(db, message, isSyncGot);
                    // Unless setTransactionSuccessful is reached, endTransaction in the finally
                    // block rolls back, so an exception thrown by insertMessage leaves no partial
                    // tag, seen or file rows behind.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            // release runs on every path, including when the database was not ready or an
            // exception was logged.
            release();
        }
    }

    /**
     * Returns at once and writes later on AsyncTask's shared thread pool, so callers cannot rely
     * on the rows being present right after the call, and the collection is iterated later on that
     * pool thread.
     */
    public void saveMessages(Collection<Message> messages) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                SQLiteDatabase db = getReadDatabase();
                if (isDatabaseReady(db)) {
                    db.beginTransaction();
                    try {
                        // The whole batch shares one transaction: if any single insert throws,
                        // every message of the batch is rolled back and only the stack trace is
                        // logged.
                        for (Message message : messages) {
                            insertMessage(db, message, false);
                        }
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
        });
    }

    /**
     * Returns the row id from db.insert when a new tbl_messages row is created, and -1 when the
     * row was updated, dropped by retention or skipped because it is still sending or failed; ids
     * of zero or below are handed to insertChatActivity instead.
     */
    private long insertMessage(SQLiteDatabase db, Message message, boolean isSyncGot) {
        long messageId = message.getId();
        if (messageId <= 0) {
            return insertChatActivity(db, message, isSyncGot);
        }

        // Retention check before anything is written: a tagged message is dropped when its micro
        // date lies before the marked-data cutoff, an untagged one when it lies before the general
        // cutoff, and a null cutoff keeps everything.
        boolean hasMarkTag = message.getTagList()
                .size() > 0;
        CompanySettingsPreferences settings =
                App.getAppComponent()
                        .getCompanyPolicySettings();

        if (hasMarkTag) {
            Date markedDeleteDate = settings.getDeleteMarkedDataAfterDate();
            if (markedDeleteDate != null && message.getMicroDate()
                    .before(markedDeleteDate)) {
                return -1;
            }
        } else {
            Date deleteDate = settings.getDeleteDataAfterDate();
            if (deleteDate != null && message.getMicroDate()
                    .before(deleteDate)) {
                return -1;
            }
        }

        DeliveryStatus status = message.getStatus();
        // Pending and failed messages are never written here; they exist only as rows created by
        // insertOutgoingMessage, and overwriting them would lose their send_timestamp and
        // random_identifier keys.
        if (status != DeliveryStatus.SENDING && status != DeliveryStatus.FAILED) {
            long chatId = -1;
            long groupId = -1;

            EntityType type = message.getTargetType();
            long targetId = message.getTargetId();

            // Only one of the two target columns receives the id; for example a Channel target 42
            // gives chan_id 42 and conversation_id -1.
            if (type == EntityType.Conversation) {
                chatId = targetId;
            } else if (type == EntityType.Channel) {
                groupId = targetId;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_MESSAGE_ID, messageId);
            contentValues.put(KEY_CONVERSATION_ID, chatId);
            contentValues.put(KEY_KIND, message.getKind()
                    .getKindString());
            contentValues.put(KEY_HASH, message.getHash());
            contentValues.put(KEY_CHAN_ID, groupId);
            // A message without a time stores NULL rather than -1 in the timestamp column.
            contentValues.put(KEY_TIMESTAMP, message.getTime() != null ? message.getTime()
                    .getTime() : null);
            contentValues.put(KEY_TEXT, message.getText());
            contentValues.put(KEY_SENDER_ID, message.getSenderId());
            contentValues.put(KEY_IV, message.getIv());
            contentValues.put("notificated", isSyncGot ? 0 : 1);

            Location location = message.getLocation();
            // An invalid location is stored as NULL in both columns, which readMessages turns back
            // into a NaN location.
            contentValues.put(KEY_LATITUDE, location.isValid() ? location.getLatitude() : null);
            contentValues.put(KEY_LONGITUDE, location.isValid() ? location.getLongitude() : null);
            contentValues.put(KEY_ENCRYPTED, message.isEncrypted() ? 1 : 0);
            contentValues.put(KEY_LIKED, message.isLiked() ? 1 : 0);
            contentValues.put(KEY_LIKES, message.getLikes());
            contentValues.put(KEY_CONTENT_TYPE, message.getType()
                    .getText());
            contentValues.put(KEY_SEND_STATE, message.getStatus()
                    .getIndex());
            contentValues.put(KEY_UNREAD, message.isUnread() ? 1 : 0);
            contentValues.put(KEY_MICROTIME, message.getMicroTime());
            contentValues.put(KEY_RANDOM_IDENTIFIER, message.getRank());
            contentValues.put(KEY_LINKS, message.getLinksJson());
            contentValues.put(KEY_WAS_DECRYPTED, message.isDecrypted() ? 1 : 0);
            contentValues.put(KEY_DELETED_AT, message.getDeletedAt());

            // Tags are replaced and seen entries saved before the message row itself; all of it
            // runs inside the caller's transaction, so a later failure rolls these back too.
            MessageTagDao messageTagDao = new MessageTagDao(context);
            messageTagDao.replaceMessageTags(db, messageId, message.getTagList());
            //If seen list is at least one, save everything.
            if (message.getSeenList()
                    .size() > 0) {
                SeenDao seenDao = new SeenDao(context);
                seenDao.saveSeenList(db, messageId, message.getSeenList());
            }

            long rowsAffected = -1;
            long rowId;
            // At this point messageId is positive, so the existing row is updated by message_id;
            // only when updateRow reports -1 is a new row inserted.
            if (messageId != 0) {
                //If message has id, try to update existing database entry.
                rowId = updateRow(db, TABLE_MESSAGES, KEY_MESSAGE_ID, Long.toString(messageId), contentValues);
            } else {
                //if not... try to find an existing database entry.
                rowId = findRowId(db, TABLE_MESSAGES,
                        new String[]{KEY_MESSAGE_ID, KEY_TIMESTAMP, KEY_MICROTIME, KEY_SENDER_ID},
                        contentValues);
            }

            // When an existing row was updated, rowsAffected stays -1, so the return value cannot
            // tell an update apart from a skipped message.
            if (rowId == -1) {
                //If not existing, create new entry.
                rowsAffected = db.insert(TABLE_MESSAGES, null, contentValues);
            }

            // Files are saved for both inserted and updated rows so that file links follow the
            // latest server state.
            MessageFileDao messageFileDao = new MessageFileDao(context);
            messageFileDao.saveMessageFiles(db, message);
            return rowsAffected;

        }
        return -1;
    }

    /**
     * Mirrors the message mapping for tbl_chat_activity, but applies no retention check, always
     * stores unread as 0, omits iv, send_state and deleted, and writes the content type only when
     * one is set.
     */
    private long insertChatActivity(SQLiteDatabase db, Message message, boolean isSyncGot) {
        long messageId = message.getId();
        long chatId = -1;
        long groupId = -1;

        EntityType type = message.getTargetType();
        long targetId = message.getTargetId();

        if (type == EntityType.Conversation) {
            chatId = targetId;
        } else if (type == EntityType.Channel) {
            groupId = targetId;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_MESSAGE_ID, messageId);
        contentValues.put(KEY_CONVERSATION_ID, chatId);
        contentValues.put(KEY_KIND, message.getKind()
                .getKindString());
        contentValues.put(KEY_HASH, message.getHash());
        contentValues.put(KEY_CHAN_ID, groupId);
        contentValues.put(KEY_TIMESTAMP, message.getTime() != null ? message.getTime()
                .getTime() : null);
        contentValues.put(KEY_TEXT, message.getText());
        contentValues.put(KEY_SENDER_ID, message.getSenderId());
        contentValues.put("notificated", isSyncGot ? 0 : 1);

        Location location = message.getLocation();
        contentValues.put(KEY_LATITUDE, location.isValid() ? location.getLatitude() : null);
        contentValues.put(KEY_LONGITUDE, location.isValid() ? location.getLongitude() : null);
        contentValues.put(KEY_ENCRYPTED, message.isEncrypted() ? 1 : 0);
        contentValues.put(KEY_LIKED, message.isLiked() ? 1 : 0);
        contentValues.put(KEY_LIKES, message.getLikes());
        contentValues.put(KEY_UNREAD, 0);
        contentValues.put(KEY_MICROTIME, message.getMicroTime());
        contentValues.put(KEY_RANDOM_IDENTIFIER, message.getRank());
        contentValues.put(KEY_LINKS, message.getLinksJson());
        contentValues.put(KEY_WAS_DECRYPTED, message.isDecrypted() ? 1 : 0);
        if (message.getType() != null) {
            contentValues.put(KEY_CONTENT_TYPE, message.getType()
                    .getText());
        }

        // An activity counts as already stored when a row matches on its target column plus
        // timestamp, microtime, sender and kind; for example a Conversation activity is matched on
        // conversation_id, not on chan_id.
        long rowId = findRowId(db, TABLE_CHAT_ACTIVITY,
                new String[]{(chatId != -1 ? KEY_CONVERSATION_ID : KEY_CHAN_ID), KEY_TIMESTAMP, KEY_MICROTIME, KEY_SENDER_ID, KEY_KIND},
                contentValues);
        // Readiness is checked here rather than by a caller, so a handle that is not ready returns
        // -1 without inserting or updating.
        if (!isDatabaseReady(db)) {
            return -1;
        }

        // The insert branch returns the new row id, while the update branch returns the number of
        // updated rows, so the result means different things on each path.
        if (rowId == -1) {
            StashLogger.info(TAG, "Activity inserted");
            return db.insert(TABLE_CHAT_ACTIVITY, null, contentValues);
        } else {
            return db.update(TABLE_CHAT_ACTIVITY, contentValues, KEY_MESSAGE_ID + "=?", new String[]{Long.toString(rowId)});
        }
    }

    /**
     * Clears the unread flag of one row; kind MESSAGE targets tbl_messages and every other kind
     * targets tbl_chat_activity, matched by message_id.
     */
    public void markAsRead(Message unreadMessage) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNREAD, 0);
        try {
            SQLiteDatabase db = getReadDatabase();
            db.beginTransaction();
            try {
                db.update(unreadMessage.getKind() == MessageKind.MESSAGE ? TABLE_MESSAGES : TABLE_CHAT_ACTIVITY, contentValues,
                        KEY_MESSAGE_ID + "=?", new String[]{Long.toString(unreadMessage.getId())});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
        }
    }

    public ArrayList<Message> getAllMessages() {
        ArrayList<Message> messages = new ArrayList<>();

        // Reads only tbl_messages, oldest timestamp first; chat activity rows are not included.
        final String sQuery = "SELECT " + getMessageColumns() +
                " FROM " + TABLE_MESSAGES + " ORDER BY " + KEY_TIMESTAMP + " ASC ";

        StashLogger.info(TAG, sQuery);

        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(sQuery, null);
            messages = readMessages(db, cursor);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The cursor was already closed inside readMessages; closing it again here is harmless
            // and also covers a failure before readMessages ran.
            releaseAll();
        }

        return messages;
    }


    private String getMessageColumns() {
        return buildColumnList(null);
    }

    /**
     * Builds the 23-column list whose order readMessages reads by index; with table "t1" it yields
     * "t1.message_id,t1.text,t1.timestamp,...", and with null it yields "message_id,text,...".
     * Adding or reordering a column here requires the same change to the indices in readMessages.
     */
    private String buildColumnList(String table) {
        String tName = table != null ? table + "." : "";
        String separator = "," + tName;
        return tName + KEY_MESSAGE_ID + separator + KEY_TEXT + separator +
                KEY_TIMESTAMP + separator + KEY_SENDER_ID + separator + KEY_KIND +
                separator + KEY_SEND_STATE + separator + KEY_HASH + separator + KEY_LATITUDE +
                separator + KEY_LONGITUDE + separator + KEY_ENCRYPTED + separator + KEY_LIKED +
                separator + KEY_LIKES + separator + KEY_CHAN_ID + separator + KEY_CONVERSATION_ID +
                separator + KEY_CONTENT_TYPE + separator + KEY_SEND_TIMESTAMP + separator + KEY_IV +
                separator + KEY_UNREAD + separator + KEY_MICROTIME + separator + KEY_RANDOM_IDENTIFIER +
                separator + KEY_LINKS + separator + KEY_WAS_DECRYPTED + separator + KEY_DELETED_AT;
    }

    /**
     * Pages through one chat newest first across both tables; for example count 20 and offset 40
     * returns the 41st to the 60th most recent rows by microtime.
     */
    public ArrayList<Message> getChatMessages(long chatId, EntityType entityType, long count, long offset) {
        StashLogger.info(TAG, "Startet messages get");

        ArrayList<Message> messages = new ArrayList<>();
        StashLogger.info(TAG, "pos: " + Long.toString(offset + count));

        try {
            SQLiteDatabase db = getWriteDatabase();
            String clearChatId = getChatIdColumn(entityType);

            // The chat id is a long and is concatenated straight into the SQL; getChatIdColumn
            // picks chan_id or conversation_id for the filter.
            String queryMessages = "SELECT " + getMessageColumns() +
                    " FROM " + TABLE_MESSAGES + " WHERE " + clearChatId +
                    "=" + chatId;

            String queryChatActivity = "SELECT " + getMessageColumns() +
                    " FROM " + TABLE_CHAT_ACTIVITY + " WHERE " + clearChatId +
                    "=" + chatId;

            // UNION ALL keeps every row of both tables, and ORDER BY, LIMIT and OFFSET apply to
            // the combined result, not to each table separately.
            String sQuery = queryMessages + " UNION ALL " + queryChatActivity
                    + " ORDER BY microtime DESC LIMIT " + count + " OFFSET " + offset;

            StashLogger.info(TAG, "sQuery: " + sQuery);

            Cursor cursor = db.rawQuery(sQuery, null);
            messages = readMessages(db, cursor);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        StashLogger.info(TAG, "Finished messages get");
        return messages;
    }

    /**
     * Looks up a single row in tbl_messages by message_id and returns null when nothing matches or
     * the query fails; activity rows are never found here.
     */
    public Message getMessage(long id) {
        StashLogger.debug(TAG, "Startet messages get");

        ArrayList<Message> messages = new ArrayList<>();
        Message message = null;

        try {
            SQLiteDatabase db = getWriteDatabase();
            String sQuery = "SELECT " + getMessageColumns() +
                    " FROM " + TABLE_MESSAGES + " WHERE " + KEY_MESSAGE_ID +
                    "=" + id;

            StashLogger.info(TAG, "sQuery: " + sQuery);

            Cursor cursor = db.rawQuery(sQuery, null);
            messages = readMessages(db, cursor);
            if (!messages.isEmpty()) {
                message = messages.get(0);
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        StashLogger.debug(TAG, "Finished messages get");
        return message;
    }

    /**
     * Returns at most one message per chat, namely the tbl_messages row with the highest
     * microtime, and only when that row's kind is 'message'.
     */
    public ArrayList<Message> getLatestMessagePerChat() {
        ArrayList<Message> messages = new ArrayList<>();
        try {
            SQLiteDatabase db = getWriteDatabase();

            // In SQLite a bare column next to MAX takes its value from the row holding the
            // maximum, so each group of chan_id and conversation_id yields the message_id of its
            // newest row.
            String sQuery = "With " + "MaxDates" + " as(\n" +
                    "\tSELECT " + KEY_MESSAGE_ID + ", MAX(" + KEY_MICROTIME + ") MaxDate\n" +
                    "\tFROM " + TABLE_MESSAGES + "\n" +
                    "\tGROUP BY " + KEY_CHAN_ID + ", " + KEY_CONVERSATION_ID + "\n" +
                    ")";
            // Joining on that message_id fetches the full row; a chat whose newest row has another
            // kind is dropped entirely rather than falling back to an older message.
            sQuery += "\n" + "SELECT " + buildColumnList("t1") +
                    " from " + TABLE_MESSAGES + " t1  \n" +
                    "INNER JOIN MaxDates as t2 on t1." + KEY_MESSAGE_ID + " = t2." + KEY_MESSAGE_ID + "\n" +
                    "WHERE t1." + KEY_KIND + "='message'\n" +
                    "Group By t1." + KEY_CHAN_ID + ", t1." + KEY_CONVERSATION_ID;

            StashLogger.info(TAG, sQuery);

            Cursor cursor = db.rawQuery(sQuery, null);
            messages = readMessages(db, cursor);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        return messages;
    }

    /**
     * Returns up to five rows just before the date followed by every row at or after it, all
     * oldest first; with firstPartWasLoaded true only the part at or after the date is returned.
     */
    public ArrayList<Message> getMessagesAroundDate(long chatId, EntityType entityType, Date date, boolean firstPartWasLoaded) {
        ArrayList<Message> messages = new ArrayList<>();
        StashLogger.info(TAG, "sQuery: " + "");

        try {
            SQLiteDatabase db = getWriteDatabase();
            String clearChatId = getChatIdColumn(entityType);

            String firstPartQueryMessages =
                    "SELECT " + getMessageColumns() +
                            " FROM " + TABLE_MESSAGES + " WHERE " + clearChatId +
                            "=" + chatId + " AND " + KEY_TIMESTAMP + " < " + date.getTime();

            String firstPartQueryChatActivity = "SELECT " + getMessageColumns() +
                    " FROM " + TABLE_CHAT_ACTIVITY + " WHERE " + clearChatId +
                    "=" + chatId + " AND " + KEY_TIMESTAMP + " < " + date.getTime();

            // Plain UNION drops identical rows. This part takes the 5 rows nearest before the date,
            // in ascending order.
            String firstQuery = "SELECT * FROM (" + firstPartQueryMessages + " UNION " + firstPartQueryChatActivity + " ORDER BY microtime DESC LIMIT 5) ORDER BY microtime ASC";

            StashLogger.info(TAG, "sQuery: " + firstQuery);

            // When the caller already holds the earlier part it is skipped, and messages stays
            // empty until the later part is appended.
            if (!firstPartWasLoaded) {
                Cursor cursor = db.rawQuery(firstQuery, null);
                messages = readMessages(db, cursor);
            }

            String secondPartQueryMessages =
                    "SELECT " + getMessageColumns() +
                            " FROM " + TABLE_MESSAGES + " WHERE " + clearChatId +
                            "=" + chatId + " AND " + KEY_TIMESTAMP + " >= " + date.getTime();

            String secondPartQueryChatActivity = "SELECT " + getMessageColumns() +
                    " FROM " + TABLE_CHAT_ACTIVITY + " WHERE " + clearChatId +
                    "=" + chatId + " AND " + KEY_TIMESTAMP + " >= " + date.getTime();

            // The later part has no limit, so every row from the date onward is returned in
            // ascending microtime order.
            String secondQuery = secondPartQueryMessages + " UNION " + secondPartQueryChatActivity + " ORDER BY microtime ASC";

            StashLogger.info(TAG, "sQuery: " + secondQuery);

            Cursor cursor = db.rawQuery(secondQuery, null);

            // Appending keeps the order intact: for a date at 1000 ms with rows at 400, 700, 900,
            // 1000 and 1300, the result is 400, 700, 900, 1000, 1300.
            messages.addAll(readMessages(db, cursor));
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        return messages;
    }

    /**
     * Maps each row of a buildColumnList query into a Message by fixed column index, then loads
     * its files, tags and seen list with one DAO query each, so every row costs three extra
     * lookups; the cursor is closed here, and rows read before an exception are still returned.
     */
    private ArrayList<Message> readMessages(SQLiteDatabase db, android.database.Cursor cursor) {
        ArrayList<Message> messages = new ArrayList<>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                Message message = new Message();
                long messageId = cursor.getLong(0);
                message.setId(messageId);
                message.setText(cursor.getString(1));
                long date = cursor.getLong(2);
                // A stored timestamp of -1 becomes a null time.
                message.setTime(date != -1 ? new Date(date) : null);
                message.setSenderId(cursor.getLong(3));
                message.setKind(cursor.getString(4));
                message.setStatus(DeliveryStatus.findByKey(cursor.getInt(5)));
                message.setHash(cursor.getString(6));

                // The location is restored only when both latitude and longitude are non-null;
                // otherwise a NaN location is set, matching the NULLs written on insert.
                boolean hasLocation = !cursor.isNull(7) && !cursor.isNull(8);
                Location location = hasLocation ? new Location(cursor.getDouble(7), cursor.getDouble(8))
                        : new Location(Double.NaN, Double.NaN);
                message.setLocation(location);
                message.setEncrypted(cursor.getInt(9) == 1);

                message.setLiked((cursor.getInt(10) == 1));
                message.setLikes(cursor.getInt(11));

                long chatId = cursor.getLong(12);
                long groupId = cursor.getLong(13);

                // A -1 in chan_id or conversation_id marks the unused column; if both are -1, no
                // target is set.
                if (chatId != -1) {
                    message.setTarget(EntityType.Channel, chatId);
                } else if (groupId != -1) {
                    message.setTarget(EntityType.Conversation, groupId);
                }
                message.setType(ContentType.findByKey(cursor.getString(14)));
                // Column 15 is send_timestamp, which becomes the revision that pending rows are
                // keyed by.
                message.setRevision(cursor.getLong(15));
                message.setIv(cursor.getString(16));

                message.setUnread(cursor.getInt(17) == 1);

                double microTime = cursor.getDouble(18);

                // Fall back to the timestamp in microseconds when no micro time is stored
                double fallbackMicroTime;
                // A stored timestamp is in milliseconds and microtime is in microseconds, so 1500
                // ms gives a fallback of 1500000; without a timestamp (-1) the fallback is 0.
                if (date == -1) {
                    fallbackMicroTime = 0;
                } else {
                    fallbackMicroTime = (double) date * 1000;
                }

                if (microTime == 0) {
                    microTime = fallbackMicroTime;
                }
                message.setMicroTime(microTime);

                message.setRank(cursor.getLong(19));

                message.setLinksJson(cursor.getString(20));
                message.setDecrypted(cursor.getInt(21) == 1);
                message.setDeletedAt(cursor.getLong(22));

                // Rows that are sending or failed take their files from FileDao2, keyed by
                // revision and rank, because they have no server id yet; all other rows use the
                // message-file links saved under their message_id.
                boolean isSendingFailed = message.getStatus() == DeliveryStatus.SENDING || message.getStatus() == DeliveryStatus.FAILED;
                if (!isSendingFailed) {
                    MessageFileDao messageFileDao = new MessageFileDao(context);
                    message.setFiles(messageFileDao.getMessageFiles(db, messageId));
                } else {
                    FileDao2 fileDao = new FileDao2(context);
                    message.setFiles(fileDao.queryFilesByParent(db, message.getRevision(), message.getRank()));
                }

                MessageTagDao messageTagDao = new MessageTagDao(context);
                message.setTagList(messageTagDao.getMessageTags(db, messageId));

                SeenDao seenDao = new SeenDao(context);
                message.setSeenList(seenDao.getSeenList(db, messageId));

                messages.add(message);
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Returns null only when opening the database fails; if no message matches, the empty Message
     * from queryLastChatMessage is returned instead.
     */
    public Message getLastChatMessage(long chatId, EntityType entityType) {
        Message message = null;
        try {
            SQLiteDatabase db = getWriteDatabase();
            message = queryLastChatMessage(db, chatId, entityType);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        return message;
    }

    /**
     * Uses a handle the caller already opened and neither releases nor closes it; only rows with
     * kind 'message' count, and when none match, a new empty Message is returned rather than null.
     */
    public Message queryLastChatMessage(SQLiteDatabase db, long chatId, EntityType entityType) {
        Message message = new Message();
        android.database.Cursor cursor = null;

        String clearChatId = getChatIdColumn(entityType);

        // Columns are prefixed with the table name so that the index order still matches
        // readMessages.
        String sQuery = "SELECT " + buildColumnList(TABLE_MESSAGES) + " FROM " + TABLE_MESSAGES +
                " WHERE " + clearChatId + "=" + chatId +
                " AND " + KEY_KIND + "= 'message' " +
                " ORDER BY " + TABLE_MESSAGES + "." + KEY_MICROTIME + " DESC" + " LIMIT 1";

        try {
            cursor = db.rawQuery(sQuery, null);
            ArrayList<Message> messages = readMessages(db, cursor);
            if (messages.size() > 0) {
                message = messages.get(0);
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return message;
    }

    /**
     * Stores a pending message so it shows up before the server confirms it; the row gets a fresh
     * negative id, and on success that id is written back into the message.
     */
    public void insertOutgoingMessage(Message message) {
        boolean isConversation = message.getTargetType() == EntityType.Conversation;
        // Outgoing messages get a negative id below the smallest stored negative one
        String messageId = "((SELECT CASE  WHEN MIN(" + KEY_MESSAGE_ID + ") IS NULL OR MIN(" + KEY_MESSAGE_ID + ") > 0 THEN 0  ELSE MIN(" + KEY_MESSAGE_ID + ") END  FROM " + TABLE_MESSAGES + ") - 1)";
        // Nine placeholders come before the computed id and seven after it, 16 in all, which must
        // line up one to one with args below.
        String insertSQL = "INSERT INTO " + TABLE_MESSAGES +
                "(" + KEY_TEXT + ", " + KEY_SENDER_ID +
                ", " + KEY_CONVERSATION_ID + ", " + KEY_CHAN_ID +
                ", " + KEY_SEND_TIMESTAMP +
                ", " + KEY_MICROTIME +
                ", " + KEY_TIMESTAMP +
                ", " + KEY_SEND_STATE +
                ", " + KEY_KIND +
                ", " + KEY_MESSAGE_ID +
                ", " + KEY_LONGITUDE +
                ", " + KEY_LATITUDE +
                ", " + KEY_IV +
                ", " + KEY_CONTENT_TYPE +
                ", " + KEY_ENCRYPTED +
                ", " + KEY_RANDOM_IDENTIFIER +
                ", " + KEY_LINKS + ") " +
                " VALUES(?,?,?,?,?,?,?,?,?, " + messageId + ", ?, ?, ?, ?, ?, ?, ?)";

        Location messageLocation = message.getLocation();
        // The revision fills both send_timestamp and timestamp, kind is always "message", and
        // longitude comes before latitude exactly as in the column list.
        Object[] args = new Object[]{
                message.getText(),
                message.getSenderId(),
                isConversation ? message.getTargetId() : -1L,
                !isConversation ? message.getTargetId() : -1L,
                message.getRevision(),
                message.getMicroTime(),
                message.getRevision(),
                message.getStatus()
                        .getIndex(),
                "message",
                messageLocation.getLongitude(),
                messageLocation.getLatitude(),
                message.getIv(),
                message.getType()
                        .getText(),
                message.isEncrypted() ? 1 : 0,
                message.getRank(),
                message.getLinksJson()
        };

        android.database.Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadDatabase();
            if (!isDatabaseReady(db)) {
                return;
            }

            db.beginTransaction();
            try {
                db.execSQL(insertSQL, args);

                // Files of a pending message are stored under revision and rank, the same keys
                // that readMessages and getUnsentMessages use to load them.
                if (message.getFiles()
                        .size() > 0) {
                    SendFileDao sendFileDao = new SendFileDao(context);
                    sendFileDao.insertSendFiles(db, message.getRevision(), message.getRank(), message.getFiles());
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Reads back the id of the row just inserted: one whose timestamp equals its
            // send_timestamp and equals this revision, taking the highest message_id if several
            // match.
            String sQuery = "SELECT " + TABLE_MESSAGES + "." + KEY_MESSAGE_ID + " FROM " + TABLE_MESSAGES
                    + " WHERE " + KEY_TIMESTAMP + "=" + KEY_SEND_TIMESTAMP + " AND " + KEY_TIMESTAMP + "= ?" + " ORDER BY " + KEY_MESSAGE_ID + " DESC LIMIT 1";
            cursor = db.rawQuery(sQuery, new Object[]{message.getRevision()});

            if (cursor.moveToFirst()) {
                message.setId(cursor.getLong(0));
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the pending row with the server copy: it deletes the SENDING row matching the old
     * message's revision and rank, then inserts newMessage through insertMessage, all in one
     * transaction.
     */
    public void setMessageSent(Message outdatedMessage, Message newMessage) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SEND_STATE, DeliveryStatus.TRANSMITTED.getIndex());
        cv.put(KEY_MESSAGE_ID, newMessage.getId());

        Date date = newMessage.getTime();
        double microtime = newMessage.getMicroTime();
        cv.put(KEY_TIMESTAMP, date != null ? date.getTime() : -1);
        cv.put(KEY_MICROTIME, microtime);
        cv.put(KEY_TEXT, newMessage.getText());
        cv.put(KEY_SENDER_ID, newMessage.getSenderId());

        try {
            SQLiteDatabase db = getReadDatabase();

            if (!isDatabaseReady(db)) {
                return;
            }
            db.beginTransaction();
            try {
            // Only a row that is still SENDING is removed; a row already marked FAILED does not
            // match, so results stays 0.
            int results = db.delete(TABLE_MESSAGES, KEY_SEND_TIMESTAMP + "=? AND " + KEY_SEND_STATE + "=? AND " + KEY_RANDOM_IDENTIFIER + "=?"
                    , new String[]{
                            Long.toString(outdatedMessage.getRevision()),
                            Long.toString(DeliveryStatus.SENDING.getIndex()),
                            Long.toString(outdatedMessage.getRank())
                    });
            // newMessage passes through the same retention and status rules as any other message,
            // so it may be dropped without writing a row.
            insertMessage(db, newMessage, false);

            MessageFileDao messageFileDao = new MessageFileDao(context);
            messageFileDao.saveMessageFiles(db, newMessage);

            // When no pending row was removed, its send-file entries are deleted so that no
            // orphans keyed by revision and rank remain, and the details are logged as warnings.
            if (results == 0) {
                SendFileDao sendFileDao = new SendFileDao(context);
                sendFileDao.deleteSendFiles(db, outdatedMessage.getRevision(), outdatedMessage.getRank());
                StashLogger.warn(TAG, "SendTimestamp: " + outdatedMessage.getRevision());
                StashLogger.warn(TAG, "ContentValues: " + cv.toString());
                StashLogger.warn(TAG, "setMessageSent" + " - results: " + results);
                StashLogger.warn(TAG, "setMessageSent" + " - message was deleted, because update was blocked, e.g. because message_id was same");
            }

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
        }
    }

    /**
     * Returns null when the database is not ready; otherwise it returns the same message, switched
     * to FAILED only if at least one row was updated, so on an exception the status is left
     * untouched.
     */
    public Message markMessageFailed(Message message) {
        ContentValues values = new ContentValues();
        values.put(KEY_SEND_STATE, DeliveryStatus.FAILED.getIndex());

        int numRowsAffected = 0;
        try {
            SQLiteDatabase db = getReadDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    numRowsAffected = updateSendStateFailed(db, message);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
        }
        if (numRowsAffected > 0) {
            message.setStatus(DeliveryStatus.FAILED);
        }

        return message;
    }

    /**
     * Matches by send_timestamp alone, so every tbl_messages row sharing that revision is marked
     * FAILED, whatever its random_identifier.
     */
    private int updateSendStateFailed(SQLiteDatabase db, Message message) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SEND_STATE, DeliveryStatus.FAILED.getIndex());
        return db.update(TABLE_MESSAGES,
                contentValues, KEY_SEND_TIMESTAMP + "=?", new String[]{Long.toString(message.getRevision())});
    }

    /**
     * Despite the plural, LIMIT 1 makes this return at most one message: the SENDING row with the
     * oldest send_timestamp, or an empty list.
     */
    public ArrayList<Message> getUnsentMessages() {
        ArrayList<Message> messages = new ArrayList<>();

        String sQuery = "SELECT " +
                KEY_CONVERSATION_ID + "," + KEY_CHAN_ID + "," + KEY_TEXT + "," +
                KEY_SEND_STATE + "," + KEY_SEND_TIMESTAMP + "," + KEY_LATITUDE + "," +
                KEY_LONGITUDE + "," + KEY_IV + "," + KEY_CONTENT_TYPE + "," +
                KEY_ENCRYPTED + "," + KEY_RANDOM_IDENTIFIER + "," + KEY_LINKS + " FROM " + TABLE_MESSAGES +
                " WHERE " + KEY_SEND_STATE + "=" + DeliveryStatus.SENDING.getIndex()
                + " ORDER BY " + KEY_SEND_TIMESTAMP + " ASC LIMIT 1";

        SQLiteDatabase db;
        android.database.Cursor cursor = null;
        try {
            db = getWriteDatabase();
            cursor = db.rawQuery(sQuery, null);
            if (cursor.moveToFirst()) {
                messages.ensureCapacity(cursor.getCount());
                StashLogger.info(TAG, "Cursor - Count: " + cursor.getCount());
                for (int i = 0; i < cursor.getCount(); i++) {
                    Message message = new Message();

                    // This query has its own column order: index 0 is conversation_id and index 1
                    // is chan_id, the reverse of buildColumnList.
                    long chatId = cursor.getLong(1);
                    long groupId = cursor.getLong(0);

                    if (chatId != -1) {
                        message.setTarget(EntityType.Channel, chatId);
                    } else if (groupId != -1) {
                        message.setTarget(EntityType.Conversation, groupId);
                    }

                    message.setText(cursor.getString(2));
                    message.setStatus(DeliveryStatus.findByKey(cursor.getInt(3)));
                    // Both the time and the revision come from send_timestamp, so the rebuilt
                    // message can be matched by setMessageSent and markMessageFailed; -1 gives a
                    // null time.
                    message.setTime(cursor.getLong(4) != -1 ? new Date(cursor.getLong(4)) : null);
                    message.setRevision(cursor.getLong(4));

                    // A location is set only when both values were stored and neither is 0;
                    // otherwise the message keeps whatever location a new Message starts with.
                    boolean hasLocation = !cursor.isNull(5) && !cursor.isNull(6);
                    double lat = hasLocation ? cursor.getDouble(5) : Double.NaN;
                    double lng = hasLocation ? cursor.getDouble(6) : Double.NaN;
                    Location location = new Location(cursor.getDouble(5), cursor.getDouble(6));
                    if (hasLocation && lat != 0 && lng != 0) {
                        message.setLocation(location);
                    }

                    message.setIv(cursor.getString(7));
                    message.setType(ContentType.findByKey(cursor.getString(8)));
                    message.setEncrypted(cursor.getInt(9) == 1);
                    message.setRank(cursor.getLong(10));
                    message.setLinksJson(cursor.getString(11));

                    // Pending files are loaded by revision and rank, the keys
                    // insertOutgoingMessage used to store them.
                    SendFileDao sendFileDao = new SendFileDao(context);
                    message.setFiles(sendFileDao.getSendFiles(db, message.getRevision(), message.getRank()));

                    messages.add(message);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseAll();
        }

        return messages;
    }

    /**
     * Removes the row matching send_timestamp and random_identifier whatever its send_state; its
     * send-file entries are not touched here.
     */
    public void deleteSentMessage(long timestamp, long random) {
        try {
            SQLiteDatabase db = getReadDatabase();

            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    db.delete(TABLE_MESSAGES, KEY_SEND_TIMESTAMP + "=? AND " + KEY_RANDOM_IDENTIFIER + "=?", new String[]{Long.toString(timestamp), Long.toString(random)});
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
    }

    /**
     * Maps the target type to its id column; any other type yields an empty string, which leaves
     * the WHERE clauses built from it without a column, so those statements fail and the callers
     * log the error.
     */
    private String getChatIdColumn(EntityType type) {
        switch (type) {
            case Channel:
                return KEY_CHAN_ID;
            case Conversation:
                return KEY_CONVERSATION_ID;
        }
        return "";
    }

    /**
     * Deletes every message and activity row of the given chats, grouping the ids by entity type
     * so that each type needs one delete per table; an empty collection returns before the
     * database is opened.
     */
    public void deleteChats(Collection<? extends BaseChat> chats) {
        int size = chats.size();
        if (size == 0) {
            return;
        }
        // For channels 3 and 7 and conversation 9, map becomes Channel ["3","7"] and Conversation
        // ["9"], and inStmts becomes Channel "?,?" and Conversation "?", so each placeholder count
        // matches its argument count.
        Map<EntityType, ArrayList<String>> map = new HashMap<>();
        Map<EntityType, String> inStmts = new HashMap<>();
        for (BaseChat chat : chats) {
            EntityType extType = chat.getModelType();
            ArrayList<String> list = map.get(extType);
            if (list == null) {
                list = new ArrayList<>();
                map.put(extType, list);
            }
            list.add(Long.toString(chat.getId()));

            String inStmt = inStmts.get(extType);
            inStmts.put(extType, inStmt == null ? "?" : inStmt + ","
                    + "?");

        }

        try {
            SQLiteDatabase db = getReadDatabase();

            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    // All deletes share one transaction, so a failure in any type rolls back the
                    // deletes for every chat.
                    for (Map.Entry<EntityType, ArrayList<String>> sets : map.entrySet()) {
                        EntityType extType = sets.getKey();
                        String[] args = new String[sets.getValue().size()];
                        sets.getValue().toArray(args);

                        String whereClause = getChatIdColumn(extType) + " IN (" + inStmts.get(extType) + ")";
                        db.delete(TABLE_MESSAGES, whereClause, args);
                        db.delete(TABLE_CHAT_ACTIVITY, whereClause, args);
                    }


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
    }

    /**
     * Clears one chat from both tables in a single transaction; tags, seen entries and files
     * linked to the deleted rows are not removed here.
     */
    public void deleteChatMessages(long id, EntityType type) {
        try {
            SQLiteDatabase db = getReadDatabase();

            if (isDatabaseReady(db)) {
                String[] args = {Long.toString(id)};
                String whereClause = getChatIdColumn(type) + "=?";
                db.beginTransaction();
                try {
                    db.delete(TABLE_CHAT_ACTIVITY, whereClause, args);
                    db.delete(TABLE_MESSAGES, whereClause, args);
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
    }

    /**
     * Retention for untagged data: removes tbl_messages rows older than toDate that have no tag
     * rows, matching the cutoff insertMessage applies to untagged messages; chat activity rows are
     * not affected.
     */
    public void deleteMessagesWithoutTags(Date toDate) {
        try {
            SQLiteDatabase db = getReadDatabase();

            if (isDatabaseReady(db)) {
                // toDate is compared in milliseconds against timestamp, and rows with a NULL
                // timestamp never satisfy the less-than test, so they are kept.
                String sql = "DELETE FROM " + TABLE_MESSAGES
                        + " WHERE " + KEY_TIMESTAMP + " < " + toDate.getTime()
                        + " AND " + "(SELECT COUNT(*)"
                        + " FROM " + TABLE_MESSAGE_TAG
                        + " WHERE " + TABLE_MESSAGES + "." + KEY_MESSAGE_ID + "="
                        + TABLE_MESSAGE_TAG + "." + KEY_MESSAGE_ID
                        + ") = 0";
                StashLogger.info(TAG, sql);
                db.beginTransaction();
                try {
                    db.execSQL(sql);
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
    }

    /**
     * Counterpart for tagged data: removes tbl_messages rows older than toDate that have at least
     * one tag row; their tag rows themselves are left in tbl_messages_tag.
     */
    public void deleteMessagesWithTags(Date toDate) {
        try {
            SQLiteDatabase db = getReadDatabase();

            if (isDatabaseReady(db)) {
                String sql = "DELETE FROM " + TABLE_MESSAGES
                        + " WHERE " + KEY_TIMESTAMP + " < " + toDate.getTime()
                        + " AND " + "(SELECT COUNT(*)"
                        + " FROM " + TABLE_MESSAGE_TAG
                        + " WHERE " + TABLE_MESSAGES + "." + KEY_MESSAGE_ID + "="
                        + TABLE_MESSAGE_TAG + "." + KEY_MESSAGE_ID
                        + ") > 0";
                StashLogger.info(TAG, sql);
                db.beginTransaction();
                try {
                    db.execSQL(sql);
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
    }
}
