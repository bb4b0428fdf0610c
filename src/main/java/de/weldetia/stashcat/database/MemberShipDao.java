/*
 * Stores one membership record per chat in tbl_channel_membership, keyed by chat id and the
 * ordinal of the chat's model type, by updating before inserting. toContentValues and fromCursor
 * convert between MemberShip and a row, using -1 for absent dates. buildProjection fixes the
 * column order that fromCursor reads by index. save wraps upsert in a transaction, and
 * getMemberShip reads the row back inside its own transaction.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Log;

import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.MemberShip;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class MemberShipDao extends DatabaseHelper {
	MemberShipDao(Context context) {
		super(context);
	}

	/**
	 * Dates are stored as epoch milliseconds, with -1 standing for null; the three flags are
	 * stored as given.
	 */
	public static ContentValues toContentValues(MemberShip m, BaseChat chat) {
		ContentValues v = new ContentValues();
		v.put("chat_id", chat.getId());
		v.put("chat_type", chat.getModelType().ordinal());
		v.put("joined", m.getJoined() != null ? m.getJoined().getTime() : -1);
		v.put("confirmation", m.getConfirmation() != null ? m.getConfirmation().getTime() : -1);
		v.put("muted", m.getMuted() != null ? m.getMuted().getTime() : -1);
		v.put("is_writeable", m.getWrite());
		v.put("may_manage", m.getMayManage());
		v.put("is_member", m.getMember());
		return v;
	}

	/**
	 * Reads by index in buildProjection's order: 0 joined, 1 confirmation, 2 muted, 3
	 * is_writeable, 4 may_manage, 5 is_member. For example, a null muted date is saved as -1 and
	 * read back as null.
	 */
	private MemberShip fromCursor(SQLiteDatabase db, Cursor c) {
		MemberShip m = new MemberShip();

		long joined = c.getLong(0);
		m.setJoined(joined != -1 ? new Date(joined) : null);

		joined = c.getLong(1);
		m.setConfirmation(joined != -1 ? new Date(joined) : null);

		joined = c.getLong(2);
		m.setMuted(joined != -1 ? new Date(joined) : null);

		// The flag columns are read as int and narrowed to byte to match MemberShip's setters.
		m.setWrite((byte) c.getInt(3));
		m.setMayManage((byte) c.getInt(4));
		m.setMember((byte) c.getInt(5));
		return m;
	}

	private String getProjection() {
		return buildProjection(null);
	}

	/**
	 * A prefix of "m" yields "m.joined, m.confirmation, …"; a null prefix yields the bare column
	 * names.
	 */
	private String buildProjection(String prefix) {
		String pre = prefix != null ? prefix + "." : "";
		String res = pre + "joined" + ", ";
		res += pre + "confirmation" + ", ";
		res += pre + "muted" + ", ";
		res += pre + "is_writeable" + ", ";
		res += pre + "may_manage" + ", ";
		res += pre + "is_member";
		return res;
	}

	/**
	 * Returns false for null arguments, an unready database or a caught exception, and true once
	 * the transaction ends without throwing.
	 */
	public boolean save(MemberShip memberShip, BaseChat chat) {
		if (memberShip == null || chat == null) return false;
		try {
			SQLiteDatabase db = getReadDatabase();
			if (!isDatabaseReady(db)) {
				return false;
			}

			db.beginTransaction();
			try {
				upsert(db, memberShip, chat);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			release();
		}
		return false;
	}

	// Returns -1 when an existing row was updated, otherwise the id of the inserted row
	long upsert(SQLiteDatabase db, MemberShip memberShip, BaseChat chat) {
		ContentValues cv = toContentValues(memberShip, chat);
		// update returns the number of rows changed; zero means no row exists yet for this chat,
		// so the same values are inserted.
		long id = db.update("tbl_channel_membership", cv, "chat_id=? AND chat_type=?", new String[]{Long.toString(chat.getId()), Integer.toString(chat.getModelType().ordinal())});
		return id > 0 ? -1 : db.insert("tbl_channel_membership", null, cv);
	}


	/**
	 * Walks every row and keeps the last one read, or returns null when there is none. Only
	 * SQLiteCantOpenDatabaseException is caught here; any other exception reaches getMemberShip's
	 * catch.
	 */
	private MemberShip queryMemberShip(SQLiteDatabase db, String querySql) {
		MemberShip memberShip = null;
		Cursor c = null;
		try {
			c = db.rawQuery(querySql, null);
			if (c.moveToFirst()) {
				do {
					memberShip = fromCursor(db, c);
				} while (c.moveToNext());
			}
		} catch (SQLiteCantOpenDatabaseException e) {
			StashLogger.error(FileDao2.class.getSimpleName(), Log.getStackTraceString(e));
		} finally {
			if (c != null) c.close();
		}
		return memberShip;
	}


	/**
	 * Returns null when the database is not ready, no row exists or the query fails.
	 */
	public MemberShip getMemberShip(long chatId, EntityType chatType) {
		MemberShip memberShip = null;
		try {
			SQLiteDatabase db = getWriteDatabase();
			if (!isDatabaseReady(db)) {
				return null;
			}

			db.beginTransaction();
			try {
				memberShip = queryMemberShip(db, "SELECT " + getProjection() + " FROM tbl_channel_membership WHERE chat_id=" + chatId + " AND chat_type=" + chatType.ordinal());
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			releaseAll();
		}
		return memberShip;
	}

}
