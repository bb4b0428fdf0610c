/*
 * Defines a link table of group_id and user_id pairs with a surrogate p_id key. The UNIQUE clause
 * ignores duplicates of a pair, and migrate has no steps.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class GroupUsersTable extends MigratableTable {


  public GroupUsersTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "p_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
      "group_id INTEGER , " +
      "user_id INTEGER , " +
      "UNIQUE(group_id, user_id) ON CONFLICT IGNORE" +
      ")";
  }

  @Override
  String getTableName() {
    return "tbl_group_users";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {

  }

  @Override
  String getColumnList() {
    // Null because the table is never rebuilt.
    return null;
  }

}
