/*
 * SQLCipher hook that, once the key is set, keeps the journal and temp storage in memory, enlarges
 * the page cache and skips sync waits.
 */
package de.weldetia.stashcat.database;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

class DatabasePragmaHook implements SQLiteDatabaseHook {

	@Override
	public void preKey(SQLiteDatabase database) {
	}

	@Override
	public void postKey(SQLiteDatabase database) {
		database.rawExecSQL("PRAGMA journal_mode = MEMORY");
		database.rawExecSQL("PRAGMA cache_size = 100000");
		database.rawExecSQL("PRAGMA temp_store = MEMORY");
		database.rawExecSQL("PRAGMA synchronous = OFF");
	}
}
