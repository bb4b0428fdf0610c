/*
 * Holds the schema and column-addition steps for an activity table with its own autoincrement p_id
 * key and largely the same columns as tbl_messages. migrate picks its entry point from the old
 * version and falls through every later step, adding the columns that newer versions introduced.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class ChatActivityTable extends MigratableTable {


  public ChatActivityTable(SQLiteDatabase database) {
    super(database);
  }

  @Override
  String getCreateSql() {
    // A fresh install gets every column from this statement, so each column that migrate adds must
    // also appear here, or new and upgraded databases would differ.
    return  "CREATE TABLE IF NOT EXISTS " + getTableName()
      + " ( p_id INTEGER PRIMARY KEY AUTOINCREMENT , " +
      "message_id INTEGER , " +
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
      "timestamp INTEGER , " +
      "microtime REAL , " +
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
      "links_json_string TEXT " +
      ") ";
  }

  @Override
  void migrate(int oldVersion, int newVersion) {
    // Each case with no body falls into the next one, and only the final case breaks. Example: an
    // old version of 28 adds microtime with default 0, then random_identifier and
    // links_json_string, then deleted with default -1. Versions above 39 match no case and add
    // nothing.
    switch (oldVersion) {
      // Passing no default makes addColumn send an empty default, so existing rows hold NULL in
      // content_type.
      case 21: addColumn("content_type", " TEXT ");
      case 22:
      case 23:
      case 24:
      case 25: addColumn("unread", " INTEGER ", "0");
      case 26:
      case 27: addColumn("change_time", " INTEGER ", "-1");
      case 28: addColumn("microtime", " REAL ", "0");
      case 29:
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
    return "tbl_chat_activity";
  }

  @Override
  String getColumnList() {
    // Null because this table is never rebuilt: its migration only adds columns.
    return null;
  }

}
