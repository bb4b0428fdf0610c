/*
 * Defines a table of rows pairing a file_id with a send timestamp and a random identifier, keyed
 * by an autoincrement p_id. On upgrade it adds the change-time and random_identifier columns to
 * older copies.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class PendingFilesTable extends MigratableTable {

  public PendingFilesTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "p_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
      "send_timestamp INTEGER , " +
      "file_id INTEGER , " +
      "change_time INTEGER  DEFAULT -1, " +
      "random_identifier INTEGER " +
      ")";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // The entry point follows the old version and falls through. Versions 21 to 27 add both
    // change-time columns and then random_identifier, versions 28 to 32 add only
    // random_identifier, and 33 or later add nothing.
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:  addColumn("change_time"," INTEGER ", "-1");
                addColumn("children_change_time"," INTEGER ", "-1");
      case 28:
      case 29:
      case 30:
      case 31:
      // The empty default means no DEFAULT clause, so rows existing at migration hold NULL in
      // random_identifier. This is the same as a fresh table, where the column has no default
      // either.
      case 32: addColumn("random_identifier"," INTEGER ", "");
    }
  }



  @Override
  String getTableName() {
    return "tbl_doto_send_files";
  }

  @Override
  String getColumnList() {
    return null;
  }
}
