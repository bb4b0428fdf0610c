/*
 * Defines a link table of object id, object type and file id triples with no migration steps. Only
 * the drop below version 21 and the recreate in upgrade ever touch its schema.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class FilesReferenceTable extends MigratableTable {

  public FilesReferenceTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // The three-column primary key with ON CONFLICT IGNORE means a repeated link is skipped rather
    // than stored twice.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
      "object_id INTEGER , " +
      "object_type INTEGER , " +
      "file_id INTEGER , " +
      "PRIMARY KEY(object_id, object_type, file_id) ON CONFLICT IGNORE " +
      "FOREIGN KEY(object_id) REFERENCES tbl_files(file_id) ON DELETE CASCADE " +
      ")";
  }

  @Override
  String getTableName() {
    return "tbl_files_reference";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {

  }

  @Override
  String getColumnList() {
    return null;
  }
}
