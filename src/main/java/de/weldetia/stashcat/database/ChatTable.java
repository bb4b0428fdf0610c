/*
 * Maps rows of tbl_chats to Channel and Conversation objects and back. Reads build one SELECT over
 * a fixed column list and run it inside a transaction. Each row is split by its stored chat_type
 * ordinal: shared BaseChat fields are filled first, then the type-specific ones, plus members,
 * channel managers and membership from the other DAOs using the same database handle. Writes turn
 * a chat into ContentValues and try an update keyed by chat_id and chat_type, inserting only when
 * no row matched, then sync the related member and manager data. Dates are stored as epoch
 * milliseconds, with -1 standing for null in both directions.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Log;

import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat.model.diff.ChatDiff;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.ChannelType;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.PermissionLevel;
import de.weldetia.stashcat_api.model.messages.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatTable extends DatabaseHelper {

    /**
     * Chat types are stored and queried as EntityType ordinals, so changing the order of that enum
     * would change the meaning of rows already saved.
     */
    private int channelType = EntityType.Channel.ordinal();
    private int conversationType = EntityType.Conversation.ordinal();

    private String allColumns() {
        return columns(null);
    }

    /**
     * Builds the SELECT list whose positions the readers address by number, as the index comments
     * show. chat_id appears twice, at 0 and 5, which keeps every later column at its listed index;
     * removing either copy would shift indices 6 to 21 under fillChatFields and readChannel. With
     * prefix "c" each name becomes "c.chat_id" and so on, while null gives the bare names.
     */
    private String columns(String prefix) {
        if (prefix != null) {
            prefix = prefix + ".";
        } else {
            prefix = "";
        }
        return
            prefix + "chat_id" + ", " +   //0
               prefix + "chat_type" + ", " + //1
               prefix + "unread_messages" + ", " + //2
               prefix + "created" + ", " + //3

               prefix + "company_id" + ", " + //4

               prefix + "chat_id" + ", " +  //5, chat_id again

               prefix + "encrypted" + ", " + //6
               prefix + "last_action" + ", " + //7
               prefix + "last_activity" + ", " +//8
               prefix + "name" + ", " + //9
               prefix + "visible" + ", " +  //10
               prefix + "service_timestamp" + ", " + //11
               prefix + "notificated" + ", " + //12
               prefix + "muted" + ", " + //13
               prefix + "channel_Type" + ", " +   //14
               prefix + "key" + ", " +   //15
               prefix + "change_time" + ", " +  //16
               prefix + "children_change_time" + ", " + //17
               prefix + "favorite" + ", " + //18
               prefix + "description" + ", " + //19
               prefix + "is_writeable" + ", " +  //20
               prefix + "is_invitable";       //21
    }

    public ChatTable(Context context) {
        super(context);
    }

    /**
     * Returns null when an exception is thrown, and also when the database is not ready, so
     * callers must check for null. The transaction is always ended, also when an exception is thrown.
     */
    private CallbackChats queryChats(String query) {
        CallbackChats result = null;
        try {
            SQLiteDatabase db = getWriteDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    result = readChats(db, query);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }
        return result;
    }

    /**
     * Walks every row and dispatches on column 1: the Conversation ordinal goes to
     * readConversation, any other type to readChannel. The related lookups run on the same db
     * while the caller's transaction is still open. An empty result gives a CallbackChats holding
     * two empty lists, not null.
     */
    private CallbackChats readChats(SQLiteDatabase db, String query) {
        ArrayList<Channel> channels = new ArrayList<>();
        ArrayList<Conversation> conversations = new ArrayList<>();

        net.sqlcipher.Cursor cursor = null;
        try {
            cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    // The stored ordinal indexes EntityType.values() directly; a value outside the
                    // enum's range throws ArrayIndexOutOfBoundsException, which is not caught here
                    // and makes queryChats return null.
                    EntityType type = EntityType.values()[cursor.getInt(1)];
                    if (type == EntityType.Conversation) {
                        conversations.add(readConversation(db, cursor));
                    } else {
                        channels.add(readChannel(db, cursor));
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            // On this exception the rows collected before it are still returned.
            StashLogger.error(FileDao2.class.getSimpleName(), Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new CallbackChats(channels, conversations);
    }

    /**
     * Carries both lists filled from one query, so a single pass can serve callers that want
     * either kind; the constructor replaces the initial empty lists.
     */
    public class CallbackChats {
        private ArrayList<Channel> channels = new ArrayList<>();
        private ArrayList<Conversation> conversations = new ArrayList<>();

        CallbackChats(ArrayList<Channel> channels, ArrayList<Conversation> conversations) {
            this.channels = channels;
            this.conversations = conversations;
        }

        public ArrayList<Channel> getChannels() {
            return channels;
        }

        ArrayList<Conversation> getConversations() {
            return conversations;
        }
    }

    /**
     * Copies the columns that channels and conversations share, by position. Each timestamp column
     * is read back with the rule that -1 means null, mirroring what toContentValues writes, and
     * booleans count as true only when the column holds 1. Member ids are loaded through
     * ChatMemberDao with the same db, inside the caller's transaction.
     */
    private void fillChatFields(SQLiteDatabase db, BaseChat chat, Cursor cursor) {
        chat.setId(cursor.getInt(0));
        chat.setUnreadCount(cursor.getInt(2));
        chat.setEncrypted(cursor.getInt(6) == 1);
        long tmp = cursor.getLong(7);
        chat.setLastAction(tmp != -1L ? new Date(tmp) : null);
        chat.setName(cursor.getString(9));
        tmp = cursor.getLong(8); // last_activity is read but not applied
        tmp = cursor.getLong(11);
        chat.setCreationDate(tmp != -1L ? new Date(tmp) : null);
        tmp = cursor.getLong(13);
        chat.setMutedUntil(tmp != -1L ? new Date(tmp) : null);
        chat.setKey(cursor.getString(15));
        tmp = cursor.getLong(16);
        chat.setChangeDate(tmp != -1L ? new Date(tmp) : null);
        tmp = cursor.getLong(17);
        chat.setLastChangeDate(tmp != -1L ? new Date(tmp) : null);
        chat.setFavorite(cursor.getInt(18) == 1);
        chat.setMemberIds(new ChatMemberDao(context).getMemberIds(db, chat));
    }

    /**
     * Conversations additionally read created at index 3, using the same rule that -1 maps to
     * null.
     */
    private Conversation readConversation(SQLiteDatabase db, Cursor cursor) {
        Conversation conv = new Conversation();
        fillChatFields(db,conv, cursor);
        long tmp = cursor.getLong(3);
        conv.setCreated(tmp != -1L ? new Date(tmp) : null);
        return conv;
    }

    /**
     * Channels add company, channel type, description and the writable and invitable permission
     * levels, each resolved from its stored string by findByKey, then load managers with the same
     * db. Membership is loaded by id and model type without passing db.
     */
    private Channel readChannel(SQLiteDatabase db, Cursor cursor) {
        Channel chan = new Channel();
        fillChatFields(db, chan, cursor);
        chan.setCompany(cursor.getLong(4));
        chan.setType(ChannelType.findByKey(cursor.getString(14)));
        chan.setDescription(cursor.getString(19));
        chan.setWritable(PermissionLevel.findByKey(cursor.getString(20)));
        chan.setInviteable(PermissionLevel.findByKey(cursor.getString(21)));
        chan.setSelectedIds(new ChannelManagerDatabase(context).loadChannelManagers(db, chan));
        chan.setMembership(new MemberShipDao(context).getMemberShip(chan.getId(),
                                                                    chan.getModelType()));
        return chan;
    }

    /**
     * Builds the row that both upsert paths write. Null dates become -1 so the readers map them
     * back to null. Columns of the other chat type are left out, so an update leaves them
     * unchanged. A channel whose type or permission level is null throws NullPointerException
     * here, which save and saveAll catch and report as false.
     */
    public static ContentValues toContentValues(BaseChat chat) {

        ContentValues values = new ContentValues();
        values.put("chat_id", chat.getId());
        values.put("chat_type", chat.getModelType().ordinal());
        values.put("unread_messages", chat.getUnreadCount());
        // SQLite stores the boolean as 1 or 0, and fillChatFields compares with 1.
        values.put("encrypted", chat.isEncrypted());
        Date lastAction = chat.getLastAction();
        values.put("last_action", lastAction != null ? lastAction.getTime() : -1L);
        Date lastActivity = chat.getLastAction();
        values.put("last_activity", lastActivity != null ? lastActivity.getTime() : -1L);
        values.put("name", chat.getName());
        Date serviceChangedAt = chat.getCreationDate();
        values.put("service_timestamp", serviceChangedAt != null ? serviceChangedAt.getTime() : -1);
        Date mutedUntil = chat.getMutedUntil();
        values.put("muted", mutedUntil != null ? mutedUntil.getTime() : -1L);
        values.put("key", chat.getKey());
        Date changeDate = chat.getChangeDate();
        values.put("change_time", changeDate != null ? changeDate.getTime() : -1);
        Date lastChangeDate = chat.getLastChangeDate();
        values.put("children_change_time",
                   lastChangeDate != null ? lastChangeDate.getTime() : -1);

        values.put("favorite", chat.isFavorite());

        if (chat instanceof Conversation) {
            Date created = ((Conversation) chat).getCreated();
            values.put("created", created != null ? created.getTime() : -1L);
        } else if (chat instanceof Channel) {
            Channel channel = (Channel) chat;
            values.put("company_id", channel.getCompany());
            values.put("channel_Type", channel.getType().getTypeString());
            values.put("description", channel.getDescription());
            values.put("is_writeable", channel.getWritable().getType());
            values.put("is_invitable", channel.getInviteable().getType());
        }

        return values;
    }

    /**
     * Saves every diff in one transaction: an exception in any upsert skips
     * setTransactionSuccessful, so the transaction is rolled back and the method returns false. It
     * also returns false when the database is not ready, while an empty collection commits nothing
     * and returns true.
     */
    public boolean saveAll(Collection<ChatDiff> models) {
        try {
            SQLiteDatabase db = getReadDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    for (ChatDiff chat : models) {
                        upsertModel(db, chat);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            release();
        }
        return true;
    }

    /**
     * Same flow as saveAll for a single chat, but members and channel managers are replaced from
     * the chat itself instead of synced from a diff.
     */
    public boolean save(BaseChat chat) {
        try {
            SQLiteDatabase db = getReadDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    upsertChat(db, chat);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
            return false;
        } finally {
            release();
        }
        return true;
    }

    /**
     * Upsert keyed by chat_id and chat_type: update first, insert only if no row matched. Returns
     * the new row id after an insert, and -1 after an update or a failed insert. Members are
     * touched only when the chat holds at least one id, so an empty list leaves the stored members
     * as they are; channels also sync managers from the diff and save their membership.
     */
    private long upsertModel(SQLiteDatabase db, ChatDiff model) {
        BaseChat chat = model.getChat();
        ContentValues values = toContentValues(chat);
        long id = -1;
        int nrows = db.update("tbl_chats", values, "chat_id=? AND chat_type=?", new String[]{Long.toString(
            chat.getId()), Integer.toString(chat.getModelType().ordinal())});

        if (nrows <= 0) {
            id = db.insert("tbl_chats", null, values);
        }

        if (chat.getMemberIds().size() > 0) {
            new ChatMemberDao(context).updateMembers(db, model);
        }

        if (chat instanceof Channel) {
            new ChannelManagerDatabase(context).syncChannelManagers(db, model);
            new MemberShipDao(context).save(((Channel) chat).getMembership(), chat);
        }

        return id;
    }

    /**
     * Same update-then-insert as upsertModel, but with no diff at hand it calls replaceMembers and
     * replaceChannelManagers with the chat alone.
     */
    private long upsertChat(SQLiteDatabase db, BaseChat chat) {

        ContentValues values = toContentValues(chat);
        long id = -1;
        int nrows = db.update("tbl_chats", values, "chat_id=? AND chat_type=?", new String[]{Long.toString(
                chat.getId()), Integer.toString(chat.getModelType().ordinal())});

        if (nrows <= 0) {
            id = db.insert("tbl_chats", null, values);
        }

        if (chat.getMemberIds().size() > 0) {
            new ChatMemberDao(context).replaceMembers(db, chat);
        }

        if (chat instanceof Channel) {
            new ChannelManagerDatabase(context).replaceChannelManagers(db, (Channel) chat);
            new MemberShipDao(context).save(((Channel) chat).getMembership(), chat);
        }

        return id;
    }

    /**
     * A null from queryChats becomes an empty list, so a failed query looks the same to callers as
     * having no conversations.
     */
    public ArrayList<Conversation> getConversations() {
        String query = "SELECT " + allColumns() + " FROM tbl_chats WHERE chat_type=" + conversationType;
        CallbackChats allConversations = queryChats(query);
        return allConversations != null ? allConversations.getConversations() : new ArrayList<>();
    }

    public ArrayList<Channel> getChannelsByCompany(long companyID) {
        String query = "SELECT " + allColumns() + " FROM tbl_chats WHERE chat_type=" + channelType + " AND company_id=" + companyID;
        CallbackChats callbackChats = queryChats(query);
        return callbackChats != null ? callbackChats.getChannels() : new ArrayList<>();
    }

    /**
     * Returns the first matching channel, or null when none matched or the query failed; only the
     * no-match case is logged as a warning.
     */
    public Channel getChannel(long chatId) {
        String query = "SELECT " + allColumns() + " FROM tbl_chats WHERE chat_type=" + channelType + " AND chat_id=" + chatId;
        StashLogger.debug(TAG, query);
        CallbackChats callbackChats = queryChats(query);
        if (callbackChats != null) {
            ArrayList<Channel> channels = callbackChats.getChannels();
            if (channels.size() > 0) {
                return channels.get(0);
            } else {
                StashLogger.warn(TAG, "no channel was found by id =" + chatId);
            }
        }
        return null;
    }

    /**
     * Mirrors getChannel for conversations: first match, or null on no match or failure.
     */
    public Conversation getConversation(long chatId) {
        String query = "SELECT " + allColumns() + " FROM tbl_chats WHERE chat_type=" + conversationType + " AND chat_id=" + chatId;
        StashLogger.debug(TAG, query);
        CallbackChats callbackChats = queryChats(query);
        if (callbackChats != null) {
            ArrayList<Conversation> conversations = callbackChats.getConversations();
            if (conversations.size() > 0) {
                return conversations.get(0);
            } else {
                StashLogger.warn(TAG, "no conversation was found by id =" + chatId);
            }
        }
        return null;
    }

    /**
     * Deletes all given chats in one statement, using the model type of the first chat for the
     * whole list. For two channels with ids 7 and 9, args becomes [channel ordinal, "7", "9"] and
     * the clause reads chat_id IN (?,?). The early return on an empty list also keeps deleteCharAt
     * from running on an empty builder.
     */
    public void deleteChats(ArrayList<BaseChat> chats) {
        if (chats.size() == 0) {
            return;
        }
        int identifier = chats.get(0).getModelType().ordinal();
        String[] args = new String[chats.size() + 1];
        args[0] = "" + identifier;
        int i = 0;
        StringBuilder sb = new StringBuilder("");
        for (BaseChat chat : chats) {
            args[++i] = "" + chat.getId();
            sb.append(",").append("?");
        }
        // Drops the leading comma, turning ",?,?" into "?,?".
        sb.deleteCharAt(0);
        String binds = sb.toString();
        try {
            SQLiteDatabase db = getReadDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    db.delete("tbl_chats", "chat_type=?" + " AND " + "chat_id IN (" + binds +
                                                  ")", args);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                return;
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
        }
    }

    /**
     * Deletes one row by id and type; failures are only logged, and the caller gets no result
     * either way.
     */
    public void deleteChat(EntityType chatType, long chatId) {
        try {
            SQLiteDatabase db = getReadDatabase();
            if (isDatabaseReady(db)) {
                db.beginTransaction();
                try {
                    db.delete("tbl_chats", "chat_id=?" + " AND " + "chat_type=?", new String[]{Long
                        .toString(chatId), Integer.toString(chatType.ordinal())});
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
