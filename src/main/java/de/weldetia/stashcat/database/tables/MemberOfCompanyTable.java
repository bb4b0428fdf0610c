/*
 * Defines a table of company entries (id, user count, member and admin flags, logo, visibility,
 * name) keyed only by an autoincrement p_id. It adds change_time when upgrading from versions 21
 * to 27.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class MemberOfCompanyTable extends MigratableTable {
  public MemberOfCompanyTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // Nothing here makes company_id unique, so each insert adds a row even for a company already
    // stored.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() +
      " ( p_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
      "company_id INTEGER , " +
      "user_count INTEGER , " +
      "is_member TEXT , " +
      "is_admin TEXT , " +
      "logo_url TEXT , " +
      "visible TEXT , " +
      "name TEXT , " +
      "change_time INTEGER  DEFAULT -1 " +
      " ) ";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // Versions 21 to 27 all land on the single step. Versions 28 and later match no case, and the
    // table is left as is.
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27: addColumn("change_time"," INTEGER ", "-1");
    }
  }

  @Override
  String getTableName() {
    return "tbl_member_of_company";
  }

  @Override
  String getColumnList() {
    return null;
  }
}
