/*
 * Defines a link table from a chat, keyed by chat_id and chat_type, to its member ids, with a
 * visible flag. It has no migration steps, so upgrades from 21 on keep its rows.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatMembersTable extends MigratableTable {

  public ChatMembersTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // ON CONFLICT IGNORE skips a repeated chat_id, chat_type, member_id triple, so re-adding a
    // member leaves the first row in place.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "chat_id INTEGER  NOT NULL , " +
      "chat_type INTEGER  NOT NULL, " +
      "member_id INTEGER  NOT NULL, " +
      "visible TEXT , " +
      "UNIQUE(chat_id, chat_type, member_id) ON CONFLICT IGNORE " +
      "FOREIGN KEY(chat_id, chat_type) REFERENCES tbl_chats(chat_id, chat_type) ON DELETE CASCADE " +
      " ) ";
  }

  @Override
  String getTableName() {
    return "tbl_chat_members";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {

  }

  @Override
  String getColumnList() {
    return null;
  }
}
