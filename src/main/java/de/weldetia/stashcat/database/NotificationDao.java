package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import de.weldetia.stashcat.chat.UserDataManager;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.user.Location;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Builds notification summaries from unnotified chats and marks chats or all rows as notified on
 * background threads.
 */
public class NotificationDao extends DatabaseHelper {

    public NotificationDao(Context context) {
        super(context);
    }

    /**
     * Runs on the thread pool and returns before the update is done; callers cannot rely on the
     * row being changed yet.
     */
    public void markChatAsNotificated(EntityType entityType, long groupId) {
        new NotificationDao.MarkChatAsNotificatedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new NotificationDao.ParamsForTask(this.TAG, entityType, groupId));
    }

    /**
     * Returns one model per unnotified conversation or channel, newest last_action first; on any
     * error the list holds what was read before it.
     */
    public ArrayList<NotificationDao.NotificationModel> getNotifications() {
        ArrayList<NotificationDao.NotificationModel> notificationModels = new ArrayList();
        Cursor cursor = null;

        try {
            StringBuilder sb = new StringBuilder();
            // Column order here fixes the cursor indices read below: message_id 2, text 3,
            // sender_id 4, kind 5, last_action 6, first_name 7, last_name 8, unread 9, latitude
            // 10, longitude 11, encrypted 12, name 13, chat_type 14.
            sb.append("a.").append("message_id").append(",").append("a.").append("text").append(",").append("a.").append("sender_id").append(",").append("a.").append("kind").append(",").append("b.").append("last_action").append(",").append("c.").append("first_name").append(",").append("c.").append("last_name").append(",").append("b.").append("unread_messages").append(",").append("a.").append("latitude").append(",").append("a.").append("longitude").append(",").append("a.").append("encrypted");
            // The 'c' and 's' literals in column 1 mark conversation or channel rows; each branch
            // joins only the latest message of kind 'message' for its chat, and conversations get
            // an empty name.
            String query = "SELECT b.chat_id as chatId , 'c' as mType, " + sb.toString() + ", '' as name, b.chat_type FROM tbl_chats AS b " + " LEFT OUTER JOIN tbl_messages AS a ON a." + "message_id" + " =  " + " (SELECT " + "message_id" + " FROM tbl_messages WHERE conversation_id=b.chat_id AND b.chat_type=" + EntityType.Conversation.ordinal() + " AND kind= 'message' " + " ORDER BY " + "message_id" + " DESC LIMIT 1) " + " LEFT OUTER JOIN tbl_users c ON a.sender_id=c.user_id WHERE b.notificated= 0 AND chat_type=" + EntityType.Conversation.ordinal() + " UNION " + " SELECT b.chat_id as chatId , 's' as mType, " + sb.toString() + ", b.name, b.chat_type FROM tbl_chats AS b " + " LEFT OUTER JOIN tbl_messages AS a ON a." + "message_id" + " = " + " (SELECT " + "message_id" + " FROM tbl_messages WHERE chan_id=b.chat_id AND b.chat_type=" + EntityType.Channel.ordinal() + " AND kind= 'message' " + " ORDER BY " + "message_id" + " DESC LIMIT 1) " + " LEFT OUTER JOIN tbl_users c ON a.sender_id=c.user_id WHERE b.notificated= 0 AND chat_type=" + EntityType.Channel.ordinal() + " ORDER BY b.last_action DESC";
            SQLiteDatabase db = this.getWriteDatabase();
            cursor = db.rawQuery(query, null);
            StashLogger.info(this.TAG, "Query: %s", query);
            if (cursor.moveToFirst()) {
                StashLogger.info(this.TAG, "NotificationQuery count: %d", cursor.getCount());
                notificationModels.ensureCapacity(cursor.getCount());

                for(int i = 0; i < cursor.getCount(); ++i) {
                    NotificationModel notificationModel = new NotificationModel();

                    long chatId = cursor.getLong(0);
                    notificationModel.setChatId(chatId);

                    long messageId = cursor.getLong(2);
                    notificationModel.setMessageId(messageId);

                    notificationModel.setChatName(cursor.getString(3));

                    EntityType chatType;
                    // Anything other than "s" is treated as a conversation.
                    if (cursor.getString(1).equalsIgnoreCase("s")) {
                        chatType = EntityType.Channel;
                    } else {
                        chatType = EntityType.Conversation;
                    }
                    notificationModel.setChatType(chatType);

                    String senderName = cursor.getString(7);
                    String senderLastName = cursor.getString(8);
                    // The string "null" is checked as well as SQL null, so both count as a missing
                    // name and trigger the lookup of the cached user.
                    if (senderName == null || senderName.equals("null") || senderName.isEmpty() || senderLastName == null || senderLastName.equals("null") || senderLastName.isEmpty()) {
                        Long userId = cursor.getLong(4);
                        User user = UserDataManager.INSTANCE.getUser(userId);

                        if (user != null) {
                            senderName = user.getFirstName();
                            senderLastName = user.getLastName();
                        }
                    }

                    // If neither source has a name, the result reads "null null".
                    notificationModel.setSenderName(String.format("%s %s", senderName, senderLastName));
                    notificationModel.setText(cursor.getString(13));
                    notificationModel.setUnreadCount(cursor.getInt(9));
                    notificationModel.setFiles(new MessageFileDao(this.context).getMessageFiles(db, messageId));
                    // NaN stands for a missing coordinate so a chat without a location still gets
                    // a Location object.
                    double lat;
                    if (cursor.isNull(10)) {
                        lat = Double.NaN;
                    } else {
                        lat = cursor.getDouble(10);
                    }

                    double lon;
                    if (cursor.isNull(11)) {
                        lon = Double.NaN;
                    } else {
                        lon = cursor.getDouble(11);
                    }

                    Location location = new Location(lat, lon);
                    notificationModel.setLocation(location);
                    notificationModel.setEncrypted(!cursor.isNull(12) && cursor.getInt(12) != 0);
                    long lastAction = cursor.getLong(6);
                    // -1 in last_action means no time, giving a null date.
                    notificationModel.setLastAction(lastAction == -1L ? null : new Date(lastAction));
                    int count = new ChatMemberDao(this.context).countMembers(db, chatType, chatId);
                    notificationModel.setPendingCount(count);
                    notificationModels.add(notificationModel);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            StashLogger.error(this.TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Runs even on error so the database handle from getWriteDatabase is always given
            // back.
            this.releaseAll();
        }

        return notificationModels;
    }

    public void markNotificationsAsDeleted() {
        new NotificationDao.MarkNotificationAsDeletedTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.TAG);
    }

    /**
     * The third constructor argument is stored as the chat id, not a message id.
     */
    private class ParamsForTask {
        private String tag;
        private EntityType chatType;
        private long chatId;

        ParamsForTask(String tag, EntityType chatType, long messageId) {
            this.tag = tag;
            this.chatType = chatType;
            this.chatId = messageId;
        }

        public String getTag() {
            return this.tag;
        }

        public EntityType getChatType() {
            return this.chatType;
        }
    }

    private static class MarkChatAsNotificatedTask extends AsyncTask<ParamsForTask, Void, Void> {
        private MarkChatAsNotificatedTask() {
        }

        @Override
        protected Void doInBackground(ParamsForTask... params) {
            NotificationDao.ParamsForTask paramsForTask = params[0];
            ContentValues values = new ContentValues();
            values.put("notificated", 0);

            try {
                SQLiteDatabase db = DatabaseProvider.getInstance().openDatabase(true);
                // When the database is not ready the task exits early; release still runs through
                // the finally block.
                if (!DatabaseHelper.isDatabaseReady(db)) {
                    return null;
                }

                db.beginTransaction();
                try {
                    db.update("tbl_chats", values, "chat_id = ? AND chat_type=?", new String[]{Long.toString(paramsForTask.chatId), Integer.toString(paramsForTask.getChatType().ordinal())});
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (Exception e) {
                StashLogger.error(paramsForTask.getTag(), Log.getStackTraceString(e));
            } finally {
                DatabaseProvider.getInstance().closeDatabase();
            }

            return null;
        }
    }

    private static class MarkNotificationAsDeletedTask extends AsyncTask<String, Void, Void> {
        private MarkNotificationAsDeletedTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            String logTag = params[0];
            SQLiteDatabase db = null;

            try {
                db = DatabaseProvider.getInstance().openDatabase(true);
                // The transaction is opened before the readiness check, and the finally block
                // always marks it successful, so a partial update from an exception is still
                // committed.
                db.beginTransaction();
                if (!DatabaseHelper.isDatabaseReady(db)) {
                    return null;
                }

                StashLogger.info(logTag, "UPDATE tbl_messages SET notificated = 1");
                db.execSQL("UPDATE tbl_messages SET notificated = 1");
                StashLogger.info(logTag, "UPDATE tbl_chats SET notificated = 1");
                db.execSQL("UPDATE tbl_chats SET notificated = 1");
            } catch (Exception e) {
                StashLogger.error(logTag, Log.getStackTraceString(e));
            } finally {
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }

                DatabaseProvider.getInstance().closeDatabase();
            }

            return null;
        }
    }

    public class NotificationModel {
        private long messageId;
        private long chatId;
        private String senderName;
        private String chatName;
        private int unreadCount;
        private String text;
        private EntityType chatType;
        private int pendingCount;
        private ArrayList<File> files = new ArrayList();
        private Location location;
        private Date lastAction;
        private boolean encrypted = false;

        NotificationModel() {
        }

        public long getMessageId() {
            return this.messageId;
        }

        public void setMessageId(long messageId) {
            this.messageId = messageId;
        }

        public long getChatId() {
            return this.chatId;
        }

        public void setChatId(long chatId) {
            this.chatId = chatId;
        }

        public EntityType getChatType() {
            return this.chatType;
        }

        public void setChatType(EntityType chatType) {
            this.chatType = chatType;
        }

        public void setLastAction(Date lastAction) {
            this.lastAction = lastAction;
        }

        public String getSenderName() {
            return this.senderName;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public String getChatName() {
            return this.chatName;
        }

        public void setChatName(String chatName) {
            this.chatName = chatName;
        }

        public int getUnreadCount() {
            return this.unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setPendingCount(int pendingCount) {
            this.pendingCount = pendingCount;
        }

        public ArrayList<File> getFiles() {
            return this.files;
        }

        public void setFiles(ArrayList<File> files) {
            this.files = files;
        }

        public Location getLocation() {
            return this.location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        public void setEncrypted(boolean encrypted) {
            this.encrypted = encrypted;
        }

        public boolean isEncrypted() {
            return this.encrypted;
        }
    }
}
