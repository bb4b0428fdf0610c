/*
 * Defines the tag table, keyed by tag_id, which the message tag table references. On upgrade it
 * rebuilds copies from versions 21 to 29.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class TagTable extends MigratableTable {
  public TagTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "tag_id INTEGER , " +
      "name TEXT , " +
      "change_time INTEGER  DEFAULT -1, " +
      "PRIMARY KEY(tag_id) ON CONFLICT IGNORE )";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // Example: an old version of 24 adds both change-time columns and then rebuilds, which keeps
    // only tag_id and name. change_time therefore returns as -1 and children_change_time is
    // dropped. Versions 28 and 29 only rebuild.
    switch (oldVersion) {
      case 21:
      case 22:
      case 23:
      case 24:
      case 25:
      case 26:
      case 27: addColumn("change_time"," INTEGER ", "-1");
               addColumn("children_change_time"," INTEGER ", "-1");
      case 28:
      case 29: rebuildTable();
    }
  }


  @Override
  String getTableName() {
    return "tbl_tag";
  }

  @Override
  String getColumnList() {
    // These are the two columns rebuildTable copies, so they must exist in both the old table and
    // getCreateSql.
    return "tag_id,name";
  }
}
