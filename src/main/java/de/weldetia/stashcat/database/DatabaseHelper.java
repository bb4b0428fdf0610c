/*
 * Opens and versions the app's encrypted SQLCipher database file "dbStashCat_v2.db" at schema
 * version 40. On creation it builds each table through its table class, and on a version rise it
 * runs each table's upgrade step. The constructor hands the helper to DatabaseProvider.
 * getReadDatabase, getWriteDatabase, release and releaseAll then all work through
 * DatabaseProvider.getInstance(), so subclasses such as ChannelManagerDatabase share that
 * provider. updateRow and findRowId take an already opened database and give -1 when nothing
 * matched.
 */
package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.weldetia.stashcat.database.tables.ChannelManagersTable;
import de.weldetia.stashcat.database.tables.ChannelMembershipTable;
import de.weldetia.stashcat.database.tables.ChatActivityTable;
import de.weldetia.stashcat.database.tables.ChatMembersTable;
import de.weldetia.stashcat.database.tables.ChatsTable;
import de.weldetia.stashcat.database.tables.CompaniesTable;
import de.weldetia.stashcat.database.tables.CompanySettingsTable;
import de.weldetia.stashcat.database.tables.FilesReferenceTable;
import de.weldetia.stashcat.database.tables.FilesTable;
import de.weldetia.stashcat.database.tables.GroupUsersTable;
import de.weldetia.stashcat.database.tables.MemberOfCompanyTable;
import de.weldetia.stashcat.database.tables.MessagesTable;
import de.weldetia.stashcat.database.tables.MessagesTagTable;
import de.weldetia.stashcat.database.tables.PendingFilesTable;
import de.weldetia.stashcat.database.tables.SeenTable;
import de.weldetia.stashcat.database.tables.StatusTable;
import de.weldetia.stashcat.database.tables.TagTable;
import de.weldetia.stashcat.database.tables.UnhandledMessageHashTable;
import de.weldetia.stashcat.database.tables.UserGroupTable;
import de.weldetia.stashcat.database.tables.UsersTable;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Set to the runtime class's simple name, so a subclass such as ChannelManagerDatabase logs
	 * under its own name.
	 */
	protected String TAG;
	protected Context context;

	/*** CONSTRUCTOR ***/
	public DatabaseHelper(Context context) {
		// Version 40 is compared with the stored version; a higher number here makes the helper
		// call onUpgrade. DatabasePragmaHook is passed as the SQLCipher hook for each open.
		super(context, "dbStashCat_v2.db", null, 40, new DatabasePragmaHook());
		TAG = getClass().getSimpleName();
		this.context = context;
		// Each construction, including that of any subclass, passes this helper to
		// DatabaseProvider.init.
		DatabaseProvider.init(context, this);
	}

	/**
	 * This is where the creation of tables and the initial population of the tables should happen.
	 *
	 * @param sqLiteDatabase -  db erzeugen
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Each table class issues its own create statement. This method is also reached from the
		// end of onUpgrade, on a database whose tables may already exist.
		new ChatActivityTable(sqLiteDatabase).create();
		new CompanySettingsTable(sqLiteDatabase).create();
		new CompaniesTable(sqLiteDatabase).create();
		new FilesTable(sqLiteDatabase).create();
		new GroupUsersTable(sqLiteDatabase).create();
		new MemberOfCompanyTable(sqLiteDatabase).create();
		new MessagesTable(sqLiteDatabase).create();
		new MessagesTagTable(sqLiteDatabase).create();
		new SeenTable(sqLiteDatabase).create();
		new StatusTable(sqLiteDatabase).create();
		new TagTable(sqLiteDatabase).create();
		new PendingFilesTable(sqLiteDatabase).create();
		new UserGroupTable(sqLiteDatabase).create();
		new UnhandledMessageHashTable(sqLiteDatabase).create();
		new UsersTable(sqLiteDatabase).create();
		new FilesReferenceTable(sqLiteDatabase).create();
		new ChatsTable(sqLiteDatabase).create();
		new ChatMembersTable(sqLiteDatabase).create();
		new ChannelManagersTable(sqLiteDatabase).create();
		new ChannelMembershipTable(sqLiteDatabase).create();
	}

	/**
	 * This is where you need to handle the upgrading of your database since you modified
	 * the database (adding/removing table columns etc)
	 *
	 * @param db         SQLiteDatabase
	 * @param oldVersion int
	 * @param newVersion int
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		StashLogger.debug(TAG, "oldversion: %d \nnewVersion: %d", oldVersion, newVersion);
		// Every table class gets both versions and decides what applies to it; an upgrade from 38
		// to 40 hands (38, 40) to each one.
		new ChatActivityTable(db).upgrade(oldVersion, newVersion);
		new CompanySettingsTable(db).upgrade(oldVersion, newVersion);
		new CompaniesTable(db).upgrade(oldVersion, newVersion);
		new FilesTable(db).upgrade(oldVersion, newVersion);
		new GroupUsersTable(db).upgrade(oldVersion, newVersion);
		new MemberOfCompanyTable(db).upgrade(oldVersion, newVersion);
		new MessagesTable(db).upgrade(oldVersion, newVersion);
		new MessagesTagTable(db).upgrade(oldVersion, newVersion);
		new SeenTable(db).upgrade(oldVersion, newVersion);
		new StatusTable(db).upgrade(oldVersion, newVersion);
		new TagTable(db).upgrade(oldVersion, newVersion);
		new PendingFilesTable(db).upgrade(oldVersion, newVersion);
		new UserGroupTable(db).upgrade(oldVersion, newVersion);
		new UsersTable(db).upgrade(oldVersion, newVersion);
		new UnhandledMessageHashTable(db).upgrade(oldVersion, newVersion);
		new FilesReferenceTable(db).upgrade(oldVersion, newVersion);
		new ChatsTable(db).upgrade(oldVersion, newVersion);
		new ChatMembersTable(db).upgrade(oldVersion, newVersion);
		new ChannelManagersTable(db).upgrade(oldVersion, newVersion);
		new ChannelMembershipTable(db).upgrade(oldVersion, newVersion);
		// Runs after all table upgrades, so sync settings go back to their defaults whenever the
		// schema version rises.
		App.getAppComponent().getSyncSettings().resetDefaults(false);
		// The variable named cache holds the app's files directory; the download folders below are
		// deleted inside it.
		File cache = App.getAppContext().getFilesDir();
		// Removes locally downloaded files, plain and encrypted folders alike, as part of the same
		// upgrade.
		FileUtils.deleteFile(new File(cache, "downloads"));
		FileUtils.deleteFile(new File(cache, "downloads_crypted"));
		// Called last so that tables new in this version, or dropped by an upgrade step, are
		// created.
		onCreate(db);
	}

	/**
	 * Opens through the shared DatabaseProvider; getWriteDatabase makes the identical call with
	 * the same argument.
	 */
	SQLiteDatabase getReadDatabase() {
		return DatabaseProvider.getInstance().openDatabase(true);
	}

	SQLiteDatabase getWriteDatabase() {
		return DatabaseProvider.getInstance().openDatabase(true);
	}

	/**
	 * release and releaseAll make the same provider call, closeDatabase.
	 */
	void release() {
		DatabaseProvider.getInstance().closeDatabase();
	}

	void releaseAll() {
		DatabaseProvider.getInstance().closeDatabase();
	}

	/**
	 * Versucht den Datenbank-Eintrag mit rowId 'id' in der Tabelle 'table' zu bearbeiten.
	 *
	 * @param table  Die Tabelle, in der sich der zu bearbeitende Eintrag befindet.
	 * @param rowId  Die rowId des zu bearbeitenden Eintrags in der Datanbank.
	 * @param values Die neuen Werte, welche den aktuellen ersetzen sollen.
	 * @return Anzahl der bearbeiteten Einträge bei Erfolg oder -1 bei Fehlschlag der Bearbeitung.
	 */
	int updateRow(SQLiteDatabase db, String table, String column, String rowId, ContentValues values) {
		// Gives -1 both when the provider is not ready and when no row matched. An update that
		// hits 0 rows therefore yields -1, never 0. The column to match is chosen by the caller.
		if (!isDatabaseReady(db)) return -1;
		int updated = db.update(table, values, column + "=?", new String[]{rowId});
		return updated > 0 ? updated : -1;
	}

	/**
	 * Builds an AND query over the listed columns and returns the p_id of the first matching row,
	 * so the table needs a p_id column. For columns {chat_id, name} with chat_id=5 and name="x",
	 * it builds "SELECT DISTINCT p_id, chat_id, name FROM t WHERE chat_id=5 AND name=?" with the
	 * argument list ["x"].
	 */
	long findRowId(final SQLiteDatabase db, final String table, final String[] columns, final ContentValues values) {
		StringBuilder columnString = new StringBuilder();
		StringBuilder valueString = new StringBuilder();
		List<String> valueArgs = new ArrayList<>();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				columnString.append(", ");
				valueString.append(" AND ");
			}
			columnString.append(columns[i]);
			if (values.get(columns[i]) instanceof String) {
				// text values are bound as arguments so quotes inside them cannot break the query
				valueString.append(columns[i]).append("=?");
				valueArgs.add(values.getAsString(columns[i]));
			} else {
				// Values that are not String, such as numbers, are written into the SQL as their
				// text form.
				valueString.append(columns[i]).append("=").append(values.getAsString(columns[i]));
			}
		}
		String firstQuery = "SELECT DISTINCT p_id, " + columnString + " FROM " + table + " WHERE " + valueString.toString();

		Cursor cursor = null;
		try {
			// With no String values, the argument array is empty.
			cursor = db.rawQuery(firstQuery, valueArgs.toArray(new String[0]));

			if (cursor.moveToFirst()) {
				// Only the first row counts; further matches are ignored.
				return cursor.getLong(0);
			}
		} catch (Exception e) {
			StashLogger.error(TAG, Log.getStackTraceString(e));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when no row matched or the query threw.
		return -1;
	}

	/**
	 * Readiness comes from the shared DatabaseProvider.
	 */
	static boolean isDatabaseReady(SQLiteDatabase db) {
		return DatabaseProvider.getInstance().isReady();
	}

	/**
	 * Maps null to an empty string and returns any other string unchanged.
	 */
	static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}
}
