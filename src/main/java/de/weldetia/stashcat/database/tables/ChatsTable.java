/*
 * Defines the chats table, whose composite key of chat_id and chat_type is what the membership,
 * member and manager tables reference. On upgrade it adds later columns to older copies.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatsTable extends MigratableTable {
  public ChatsTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // The key clause carries ON CONFLICT IGNORE, so inserting a chat that already exists keeps the
    // old row. Refreshing a chat's fields therefore requires an update.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "chat_id INTEGER  NOT NULL , " +
      "chat_type INTEGER  NOT NULL , " +
      "unread_messages INTEGER  DEFAULT 0, " +
      "created INTEGER , " +
      "company_id INTEGER , " +
      "encrypted INTEGER , " +
      "last_action INTEGER , " +
      "last_activity INTEGER , " +
      "name TEXT , " +
      "visible INTEGER , " +
      "service_timestamp INTEGER , " +
      "notificated INTEGER  DEFAULT 1, " +
      "muted INTEGER , " +
      "channel_Type TEXT , " +
      "key TEXT , " +
      "change_time INTEGER  DEFAULT -1, " +
      "children_change_time INTEGER  DEFAULT -1, " +
      "favorite INTEGER  DEFAULT -1, " +
      "description TEXT , " +
      "is_invitable TEXT , " +
      "is_writeable TEXT , " +
      "PRIMARY KEY ( chat_id, chat_type)" + " ON CONFLICT IGNORE" +
      ")";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // The entry point depends on the old version, and control falls through to the end. Example:
    // an old version of 30 adds favorite, then description, then channel_Type, is_invitable and
    // is_writeable. A version of 37 or more adds nothing.
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
        // Existing rows get -1 in both columns, matching the default that getCreateSql gives
        // change_time and children_change_time.
        addColumn("change_time", " INTEGER ", "-1");
        addColumn("children_change_time", " INTEGER ", "-1");
      case 28:
      case 29:
      case 30:
      case 31:
        addColumn("favorite", " INTEGER ", "-1");
      case 32:
        addColumn("description", " TEXT ");
      case 33:
      case 34:
      case 35:
      case 36:
        addColumn("channel_Type", " TEXT ");
        addColumn("is_invitable", " TEXT ");
        addColumn("is_writeable", " TEXT ");
        break;
    }
  }


  @Override
  String getTableName() {
    return "tbl_chats";
  }

  @Override
  String getColumnList() {
    return null;
  }
}
