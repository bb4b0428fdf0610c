/*
 * Defines a table of tags on messages, keyed by message_id and user_id. On upgrade it rebuilds
 * copies from versions 21 to 29 from the current schema.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class MessagesTagTable extends MigratableTable {
  public MessagesTagTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    // With the message_id, user_id key and ON CONFLICT IGNORE, a user holds at most one row per
    // message. A later insert for the same pair is dropped, so changing a tag needs an update or a
    // delete.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "message_id INTEGER , " +
      "timestamp INTEGER , " +
      "user_id INTEGER , " +
      "tag_id INTEGER , " +
      "change_time INTEGER  DEFAULT -1, " +
      "PRIMARY KEY(message_id, user_id) ON CONFLICT IGNORE " +
      "FOREIGN KEY(message_id) REFERENCES tbl_messages(message_id) ON DELETE CASCADE " +
      "FOREIGN KEY(tag_id) REFERENCES tbl_tag(tag_id) ON DELETE CASCADE " +
      ")";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      // Both columns are added before the rebuild. The rebuild keeps only the columns from
      // getColumnList and recreates the table from getCreateSql, so change_time comes back as -1
      // and children_change_time is not kept.
      case 27: addColumn("change_time"," INTEGER ", "-1");
               addColumn("children_change_time"," INTEGER ", "-1");
      case 28:
      case 29: rebuildTable();
    }
  }


  @Override
  String getTableName() {
    return "tbl_messages_tag";
  }

  @Override
  String getColumnList() {
    // Each name must exist in both the old table and getCreateSql, because rebuildTable selects
    // from one and inserts into the other.
    return "message_id,timestamp,user_id,tag_id";
  }
}
