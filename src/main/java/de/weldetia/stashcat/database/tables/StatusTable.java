/*
 * Defines a table of status_id, company_id, creation time, notificated flag and name rows, keyed
 * by an autoincrement p_id. It adds the change-time columns when upgrading from versions 21 to 27.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class StatusTable extends MigratableTable {
  public StatusTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    // No column other than p_id is unique, so each insert adds a new row even for a status_id
    // already stored.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "p_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
      "status_id INTEGER , " +
      "company_id INTEGER , " +
      "created INTEGER , " +
      "notificated INTEGER , " +
      "name TEXT , " +
      "change_time INTEGER  DEFAULT -1 " +
      ")";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // Versions 21 to 27 share the one step, and 28 and later match no case. children_change_time
    // is added here although getCreateSql lacks it, so only upgraded databases have it.
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27: addColumn("change_time"," INTEGER ", "-1");
        addColumn("children_change_time"," INTEGER ", "-1");
    }  }

  @Override
  String getTableName() {
    return "tbl_status";
  }

  @Override
  String getColumnList() {
    return null;
  }
}
