/*
 * Defines the companies table keyed by company_id. On upgrade it adds the columns introduced after
 * the old version, falling through from the matching case to the end.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class CompaniesTable extends MigratableTable {

  public CompaniesTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    // company_id INTEGER PRIMARY KEY has no ON CONFLICT clause, so a repeated company id conflicts
    // under SQLite's default ABORT rule rather than being ignored.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "company_id INTEGER  PRIMARY KEY , " +
      "members_count INTEGER , " +
      "online_payment INTEGER , " +
      "is_freemium INTEGER , " +
      "is_member INTEGER , " +
      "is_admin INTEGER , " +
      "quota INTEGER , " +
      "logo TEXT , " +
      "logo_url TEXT , " +
      "name TEXT , " +
      "manager_id INTEGER , " +
      "custom_map_json TEXT , " +
      "unread INTEGER  DEFAULT 0, " +
      "change_time INTEGER  DEFAULT -1, " +
      "permissions_json TEXT , " +
      "company_features_json TEXT " +
      ") ";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // With no break, the last case simply ends the switch. Example: an old version of 29 adds
    // permissions_json and then company_features_json. A version of 39 or more adds nothing.
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25: addColumn("custom_map_json"," TEXT ");
               // The "0" default fills existing rows with 0, matching the fresh-table default for
               // unread.
               addColumn("unread"," INTEGER ","0");
      case 26:
      case 27: addColumn("change_time"," INTEGER ", "-1");
               // children_change_time is not in getCreateSql, so only databases upgraded through
               // this step have that column.
               addColumn("children_change_time"," INTEGER ", "-1");
      case 28:
      case 29:
      case 30: addColumn("permissions_json"," TEXT ");
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 37:
      case 38: addColumn("company_features_json"," TEXT ");
    }
  }

  @Override
  String getTableName() {
    return "tbl_companies";
  }

  @Override
  String getColumnList() {
    return null;
  }

}
