/*
 * Defines per-company settings keyed by company_id. On upgrade it adds change_time, self_deletion
 * and the two ttl columns to copies created before them.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class CompanySettingsTable extends MigratableTable {

  public CompanySettingsTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "company_id INTEGER  PRIMARY KEY , " +
      "client_count INTEGER , " +
      "encryption INTEGER , " +
      "file_export INTEGER , " +
      "file_import INTEGER , " +
      "share_links INTEGER , " +
      "change_password INTEGER , " +
      "change_email INTEGER , " +
      "allow_open_channels INTEGER , " +
      "device_encryption TEXT , " +
      "device_gps TEXT , " +
      "device_pin TEXT , " +
      "lock_screen_content TEXT , " +
      "min_pin_delay INTEGER , " +
      "change_time INTEGER  DEFAULT -1, " +
      "self_deletion INTEGER , " +
      "ttl_normal INTEGER  DEFAULT -1, " +
      "ttl_marked INTEGER  DEFAULT -1 " +
      ") ";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // The case matching the old version is the entry point, and every later step runs. Example: an
    // old version of 31 adds self_deletion with default -1, then ttl_normal and ttl_marked. A
    // version of 36 or more adds nothing.
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27:
        addColumn("change_time"," INTEGER ", "-1");
      case 28:
      case 29:
      case 30:
      case 31: addColumn("self_deletion"," INTEGER ", "-1");
      case 32:
      case 33:
      case 34:
      // These columns are added without a DEFAULT clause, so rows present during migration hold
      // NULL, while getCreateSql declares DEFAULT -1 for both.
      case 35:  addColumn("ttl_normal", " INTEGER ");
                addColumn("ttl_marked", " INTEGER ");
    }
  }

  @Override
  String getTableName() {
    return "tbl_company_settings";
  }

  @Override
  String getColumnList() {
    return null;
  }

}
