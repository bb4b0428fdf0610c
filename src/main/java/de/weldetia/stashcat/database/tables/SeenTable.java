/*
 * Defines a table of message id, user id, first and last name and timestamp rows, keyed by
 * message_id and user_id. On upgrade it rebuilds copies from versions 21 to 29.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class SeenTable extends MigratableTable {

  public SeenTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    // A second row for the same message and user is ignored, so the first stored timestamp stays.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "message_id INTEGER , " +
      "user_id INTEGER , " +
      "first_name TEXT , " +
      "last_name TEXT , " +
      "timestamp INTEGER , " +
      "change_time INTEGER  DEFAULT -1, " +
      "PRIMARY KEY(message_id, user_id) ON CONFLICT IGNORE " +
      "FOREIGN KEY(message_id) REFERENCES tbl_messages(message_id) ON DELETE CASCADE " +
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
      // These columns are added before the rebuild, but change_time is not in getColumnList. After
      // rebuildTable it therefore holds -1 from getCreateSql, and children_change_time, which
      // getCreateSql lacks, is gone.
      case 27: addColumn("change_time"," INTEGER ", "-1");
               addColumn("children_change_time"," INTEGER ", "-1");
      case 28:
      // Versions 30 and later match no case and keep the table as is.
      case 29: rebuildTable();
    }
  }

  @Override
  String getTableName() {
    return "tbl_seen";
  }

  @Override
  String getColumnList() {
    return "message_id,user_id,first_name,last_name,timestamp";
  }
}
