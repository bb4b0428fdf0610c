/*
 * Defines the files table and upgrades it. Copies older than version 25 are dropped and recreated
 * empty, while copies from 25 to 27 gain the two change-time columns.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class FilesTable extends MigratableTable {

  public FilesTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  public String getCreateSql() {
    // PRIMARY KEY (file_id) ON CONFLICT IGNORE keeps the first row for a file id and drops later
    // inserts with the same id.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "file_id INTEGER , " +
      "preview_base64 TEXT , " +
      "preview TEXT , " +
      "ext TEXT , " +
      "last_download INTEGER , " +
      "md5 TEXT , " +
      "mime TEXT , " +
      "name TEXT , " +
      "owner_id INTEGER  DEFAULT -1, " +
      "type_id INTEGER  DEFAULT -1, " +
      "type TEXT , " +
      "permission TEXT , " +
      "size INTEGER , " +
      "size_string TEXT , " +
      "status TEXT , " +
      "times_downloaded INTEGER , " +
      "uploaded_time INTEGER , " +
      "is_folder INTEGER  DEFAULT 0 ," +
      "parent_id INTEGER  DEFAULT 0 ," +
      "deleted INTEGER  DEFAULT 0 ," +
      "change_time INTEGER  DEFAULT -1, " +
      "children_change_time INTEGER  DEFAULT -1, " +
      "PRIMARY KEY (file_id) ON CONFLICT IGNORE) ";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // No create is needed after this drop, because upgrade runs getCreateSql right after migrate.
    // Example: an old version of 23 loses all file rows and gets a table with every current
    // column, and the switch below matches nothing for it.
    if (oldVersion < 25) {
      dropTable();
    }
    // Only versions 25 to 27 add columns here; 28 and above already have them and fall out of the
    // switch.
    switch (oldVersion) {
      case 25:
      case 26:
      case 27:
        addColumn("change_time", " INTEGER ", "-1");
        addColumn("children_change_time", " INTEGER ", "-1");
    }
  }


  @Override
  String getTableName() {
    return "tbl_files";
  }

  @Override
  String getColumnList() {
    return null;
  }

}
