/*
 * Defines the users table schema and upgrades older copies of it in cumulative steps. Missing
 * columns are added first, and then the table is rebuilt from a renamed copy under the current
 * schema. So version 25 runs all three steps, version 30 adds public_key_crc and rebuilds, and
 * version 33 only rebuilds.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class UsersTable extends MigratableTable {

    public UsersTable(SQLiteDatabase database) {
        super(database);
    }

    @Override
    String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " +
                getTableName() +
                " ( " +
                "user_id PRIMARY KEY  NOT NULL , " +
                "manager TEXT , " +
                "first_name TEXT  NOT NULL , " +
                "last_name TEXT  NOT NULL , " +
                "preview TEXT  NOT NULL , " +
                "joined INTEGER , " +
                "visible TEXT , " +
                "online_state INTEGER , " +
                "active TEXT , " +
                "socked_id TEXT , " +
                "deleted INTEGER  DEFAULT -1, " +
                "status TEXT , " +
                "change_time INTEGER  DEFAULT -1, " +
                "public_key_crc TEXT " +
                ")";
    }

    @Override
    void migrate(int oldVersion, int newVersion) {
        // older versions fall through to all later migration steps
        switch (oldVersion) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27: {
                // children_change_time is neither in the current schema nor in the copied column
                // list, so the rebuild further down leaves it behind.
                addColumn("change_time", " INTEGER ", "-1");
                addColumn("children_change_time", " INTEGER ", "-1");
            }
            case 28:
            case 29:
            case 30:
            case 31:
            case 32: {
                // Rows that existed before this step get an empty public_key_crc.
                addColumn("public_key_crc", " TEXT ", "");
            }
            case 33:
            case 34:
            case 35: {
                // rebuild the table with the current schema and copy the rows over
                database.execSQL("ALTER TABLE " + getTableName() + " RENAME TO " + getTableName() + "_copy;");
                create();
                // Every name here must exist in the renamed copy. Older versions get change_time
                // and public_key_crc from the steps above.
                String columns = "user_id," +
                        "manager," +
                        "first_name," +
                        "last_name," +
                        "preview," +
                        "joined," +
                        "visible," +
                        "online_state," +
                        "active," +
                        "socked_id," +
                        "deleted," +
                        "status," +
                        "change_time," +
                        "public_key_crc";
                // INSERT OR REPLACE lets a duplicate user_id in the copy overwrite the earlier row
                // instead of aborting the copy.
                database.execSQL("INSERT OR REPLACE INTO " + getTableName() + " (" + columns + ") SELECT " + columns + " FROM " + getTableName() + "_copy");
                database.execSQL("DROP TABLE " + getTableName() + "_copy");
            }
            break;
        }
    }

    @Override
    String getTableName() {
        return "tbl_users";
    }

    @Override
    String getColumnList() {
        return null;
    }
}
