/*
 * Defines the messages table, keyed by message_id, which the seen and tag tables reference. It
 * upgrades older copies in one of two ways: versions 21 to 29 are rebuilt from the current schema,
 * and later ones only gain missing columns.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class MessagesTable extends MigratableTable {

  public MessagesTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // ON CONFLICT IGNORE on the key drops duplicate message ids, so storing the same message again
    // keeps the first stored row.
    return "CREATE TABLE IF NOT EXISTS " + getTableName() + " ( " +
            "message_id INTEGER  NOT NULL, " +
            "kind TEXT , " +
            "chan_id INTEGER , " +
            "conversation_id INTEGER , " +
            "sender_id INTEGER , " +
            "text TEXT , " +
            "longitude REAL , " +
            "latitude REAL , " +
            "visible TEXT , " +
            "send_state INTEGER  DEFAULT 0, " +
            "send_timestamp INTEGER , " +
            "microtime REAL , " +
            "timestamp INTEGER , " +
            "deleted INTEGER  DEFAULT -1, " +
            "notificated INTEGER  DEFAULT 1, " +
            "hash TEXT , " +
            "seen_id INTEGER , " +
            "liked INTEGER , " +
            "liked_id INTEGER , " +
            "tag_id INTEGER , " +
            "tagged INTEGER , " +
            "encrypted INTEGER  DEFAULT 0, " +
            " was_encrypted INTEGER  DEFAULT 0, " +
            "key TEXT , " +
            "iv TEXT , " +
            "content_type TEXT , " +
            "unread INTEGER  DEFAULT 0, " +
            "change_time INTEGER  DEFAULT -1, " +
            "random_identifier INTEGER  DEFAULT -1, " +
            "links_json_string TEXT , " +
            "PRIMARY KEY(message_id) ON CONFLICT IGNORE " +
            ");";
  }

  @Override
  String getColumnList() {
    // Only these columns survive rebuildTable. The other columns in getCreateSql are refilled from
    // their defaults: -1 for deleted, change_time and random_identifier, and NULL for
    // links_json_string. Every name here must exist both in the table being rebuilt and in
    // getCreateSql, or the copy statements fail.
    return "message_id,kind,chan_id,conversation_id,sender_id,text,longitude,latitude,visible,send_state,send_timestamp,timestamp,microtime, " +
      "notificated,hash,seen_id,liked,liked_id,tag_id,tagged,encrypted,was_encrypted,key,iv,content_type,unread";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // Cases fall through, so a start at 21 runs every step through the rebuild at 29. The order matters
    // because rebuildTable at 29 needs the columns listed in getColumnList.
    switch (oldVersion) {
      case 21: addColumn("content_type", " TEXT ");
      case 22:
      case 23:
      case 24:
      case 25: addColumn("unread", " INTEGER ", "0");
      case 26:
      case 27: addColumn("change_time", " INTEGER ", "-1");
      case 28: addColumn("microtime", " REAL ", "-1");
      // Copies the data and recreates the table from the current create statement, which already
      // has the later columns, so no later addition runs after it.
      case 29: rebuildTable();
        break;
      // Versions 30 to 39 skip the rebuild and only add columns. Example: an old version of 33
      // adds links_json_string and then deleted, while 40 or more matches no case.
      case 30:
      case 31:
      case 32: addColumn("random_identifier", " INTEGER ", "-1");
      case 33: addColumn("links_json_string", " TEXT ");
      case 34:
      case 35:
      case 36:
      case 37:
      case 38:
      case 39: addColumn("deleted", " INTEGER ", "-1");
        break;
    }
  }

  @Override
  String getTableName() {
    return "tbl_messages";
  }

}
