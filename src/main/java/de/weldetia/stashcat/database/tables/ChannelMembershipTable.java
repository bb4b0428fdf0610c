/*
 * Defines one row of per-chat flags (joined, confirmation, muted, is_writeable, may_manage,
 * is_member) for each chat_id and chat_type. Its migrate is empty, so upgrading from 21 or later
 * leaves an existing table untouched.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class ChannelMembershipTable extends MigratableTable {

  public ChannelMembershipTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // UNIQUE(chat_id, chat_type) ON CONFLICT IGNORE silently drops a second insert for the same
    // chat, so changing flags needs an update rather than a new insert. The foreign key to
    // tbl_chats cascades deletes whenever SQLite enforces foreign keys.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "chat_id INTEGER  NOT NULL , " +
      "chat_type INTEGER  NOT NULL, " +
      "joined INTEGER  NOT NULL, " +
      "confirmation INTEGER  NOT NULL, " +
      "muted INTEGER  NOT NULL, " +
      "is_writeable INTEGER  NOT NULL, " +
      "may_manage INTEGER  NOT NULL, " +
      "is_member INTEGER  NOT NULL, " +
      "UNIQUE(chat_id, chat_type) ON CONFLICT IGNORE " +
      "FOREIGN KEY(chat_id, chat_type) REFERENCES tbl_chats(chat_id, chat_type) ON DELETE CASCADE " +
      " ) ";
  }

  @Override
  String getTableName() {
    return "tbl_channel_membership";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {

  }

  @Override
  String getColumnList() {
    // Null works here because migrate never calls rebuildTable, which is the only user of the
    // column list.
    return null;
  }
}
