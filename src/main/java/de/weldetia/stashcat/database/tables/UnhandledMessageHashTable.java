/*
 * Defines the table of message hashes whose fetch failed, each with its chat id and chat type,
 * kept for a later retry.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class UnhandledMessageHashTable extends MigratableTable {

    public UnhandledMessageHashTable(SQLiteDatabase database) {
        super(database);
    }

    @Override
    String getCreateSql() {
        // Inserting a hash that is already stored is silently dropped, so the first row's chat
        // data for that hash stays.
        return "CREATE TABLE IF NOT EXISTS " +
                getTableName() +
                " ( " +
                "hash TEXT , " +
                "chat_id INTEGER  NOT NULL , " +
                "chat_type INTEGER  NOT NULL , " +
                "PRIMARY KEY ( hash) ON CONFLICT IGNORE" +
                ") ";
    }

    @Override
    String getTableName() {
        return "tbl_unhandled_message_hashes";
    }

    @Override
    void migrate(int oldVersion, int newVersion) {

    }

    @Override
    String getColumnList() {
        return null;
    }
}
