/*
 * Keeps the rows of tbl_chat_members in step with a chat, keyed by chat id, the ordinal of the
 * chat's model type and the member id. Callers pass an already open database and own its
 * transaction. updateMembers applies a diff of added and removed ids, and replaceMembers rewrites
 * the whole list; both insert through insertMember. getMemberIds and countMembers read the same
 * key back, so chat_type must be written and queried as the same enum ordinal.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.weldetia.stashcat.model.diff.ChatDiff;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatMemberDao extends DatabaseHelper {
	ChatMemberDao(Context context) {
		super(context);
	}

    /**
     * Added ids are inserted first and removed ids are then deleted one at a time; each half is
     * skipped when its collection is empty. No transaction is opened here, so atomicity depends on
     * the caller.
     */
    void updateMembers(SQLiteDatabase database, ChatDiff diff) {
        BaseChat chat = diff.getChat();

        Collection<Long> addedItems = diff.getAddedIds();
        Collection<Long> removedItems = diff.getRemovedIds();

        long res;
        long count;

        if (addedItems.size() > 0) {
            count = 0;
            for (long id : addedItems) {
                res = insertMember(database, chat.getModelType().ordinal(), chat.getId(), id);
                // A result of -1 is treated as a failed insert, so the logged count is rows
                // actually added; for example, 3 ids with one rejected log 2.
                if (res != -1)
                    count++;
            }
            StashLogger.debug(TAG, " %d neue Member für Chat: %s - %s wurden hinzugefügt.", count, chat.getModelType(), chat.getName());
        }

        if (removedItems.size() > 0) {
            count = 0;
            for (long id : removedItems) {
                // The delete matches all three key columns, so only this member's row for this
                // chat goes; a chat with the same id but another type keeps its rows.
                res = database.delete("tbl_chat_members", "chat_id=?" + " AND " + "chat_type=?" + " AND " + "member_id=?", new String[]{Long.toString(chat.getId()), Long.toString(chat.getModelType().ordinal()), Long.toString(id)});
                if (res != -1)
                    count++;
            }

            StashLogger.debug(TAG, " %d Member für Chat: %s - %s wurden entfehrnt.", count, chat.getModelType(), chat.getName());
        }
    }

	/**
	 * Deletes every member row of the chat and then inserts chat.getMemberIds(). When that list is
	 * empty nothing is deleted, so the rows already stored stay in place.
	 */
	void replaceMembers(SQLiteDatabase database, BaseChat chat) {
		ArrayList<Long> members = chat.getMemberIds();
        long res;
		if (members.size() > 0) {
			// Ganz simpel: wir löschen einfach alle Member und fügen sie neu hinzu
			database.delete("tbl_chat_members", "chat_id=?" + " AND " + "chat_type=?", new String[]{Long.toString(chat.getId()), Long.toString(chat.getModelType().ordinal())});

			long count = 0;
			for (long id : members) {
				res = insertMember(database, chat.getModelType().ordinal(), chat.getId(), id);
				if (res != -1)
					count++;
			}

			StashLogger.debug(TAG, " %d neue Member für Chat: %s - %s wurden hinzugefügt.", count, chat.getModelType(), chat.getName());
		}
	}

	/**
	 * Both callers pass the model type's ordinal as chatType, which keeps writes consistent with
	 * the queries below.
	 */
	private long insertMember(SQLiteDatabase database, int chatType, long chatId, long userId) {
		ContentValues mv = new ContentValues();
		mv.put("chat_id", chatId);
		mv.put("chat_type", chatType);
		mv.put("member_id", userId);
		return database.insert("tbl_chat_members", null, mv);
	}

	/**
	 * On any query error the exception is logged and the ids collected so far, possibly none, are
	 * returned instead of being thrown.
	 */
	ArrayList<Long> getMemberIds(SQLiteDatabase database, BaseChat chat) {
		Cursor cur = null;
		ArrayList<Long> users = new ArrayList<>();
		String sql = "SELECT member_id FROM tbl_chat_members WHERE chat_type=" + chat.getModelType().ordinal() + " AND chat_id=" + chat.getId();
		StashLogger.info(TAG, sql);
		try {
			cur = database.rawQuery(sql, null);
			if (cur.moveToFirst()) {
				// Sizes the list from the cursor's row count so that adding rows does not
				// repeatedly grow it.
				users.ensureCapacity(cur.getCount());
				do {
					users.add(cur.getLong(0));
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			// The close sits in finally, so the cursor is also freed when the query throws.
			if (cur != null) cur.close();
		}
		return users;
	}

	/**
	 * Returns the number of member rows for the chat id and type, or 0 when none match or the
	 * query fails.
	 */
	public int countMembers(SQLiteDatabase database, EntityType chatType, long chatId) {
		Cursor cur = null;
		int count = 0;
		String sql = "SELECT DISTINCT COUNT(*) FROM tbl_chat_members WHERE chat_id=" + chatId + " AND chat_type=" + chatType.ordinal();
		StashLogger.info(TAG, sql);
		try {
			cur = database.rawQuery(sql, null);
			if (cur.moveToFirst()) count = cur.getInt(0);
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			if (cur != null) cur.close();
		}
		return count;
	}
}
