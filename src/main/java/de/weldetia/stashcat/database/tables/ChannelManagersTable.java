/*
 * Defines a link table pairing a chat, keyed by chat_id and chat_type, with member ids. Its
 * migrate has no steps, so upgrade only drops it below version 21 and recreates it.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class ChannelManagersTable extends MigratableTable {

  public ChannelManagersTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // UNIQUE ... ON CONFLICT IGNORE makes SQLite skip an insert that repeats an existing chat_id,
    // chat_type, member_id triple instead of failing.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "chat_id INTEGER  NOT NULL , " +
      "chat_type INTEGER  NOT NULL, " +
      "member_id INTEGER  NOT NULL, " +
      "UNIQUE(chat_id, chat_type, member_id) ON CONFLICT IGNORE " +
      "FOREIGN KEY(chat_id, chat_type) REFERENCES tbl_chats(chat_id, chat_type) ON DELETE CASCADE " +
      " ) ";
  }

  @Override
  String getTableName() {
    return "tbl_channel_managers";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {

  }

  @Override
  String getColumnList() {
    return null;
  }
}
