/*
 * Defines the user-group table schema and upgrades older copies of it. The upgrade adds any
 * missing columns. It then rebuilds the table under the current schema by renaming it, creating a
 * fresh one and copying the rows across.
 */
package de.weldetia.stashcat.database.tables;

import net.sqlcipher.database.SQLiteDatabase;

public class UserGroupTable extends MigratableTable {

    public UserGroupTable(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public String getCreateSql() {
        return "CREATE TABLE IF NOT EXISTS " +
                getTableName() +
                " ( " +
                "group_id INTEGER , " +
                "company_id INTEGER , " +
                "group_description TEXT , " +
                "group_name TEXT , " +
                "members_count INTEGER  DEFAULT 0, " +
                "change_time INTEGER  DEFAULT -1, " +
                "children_change_time INTEGER  DEFAULT -1 " +
                ")";
    }

    @Override
    void migrate(int oldVersion, int newVersion) {
        // older versions fall through to all later migration steps
        switch (oldVersion) {
            // Versions 21 to 27 lack the three timestamp and count columns, and each of these
            // cases falls into the rebuild below. For example, version 24 gets the columns added
            // and then the table rebuilt. Versions outside 21 to 35 match no case and leave the
            // table untouched.
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27: {
                addColumn("change_time", " INTEGER ", "-1");
                addColumn("children_change_time", " INTEGER ", "-1");
                addColumn("members_count", " INTEGER ", "-1");
            }
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35: {
                // rebuild the table with the current schema and copy the rows over
                database.execSQL("ALTER TABLE " + getTableName() + " RENAME TO " + getTableName() + "_copy;");
                create();
                // Every column listed here must exist both in the renamed copy and in the new
                // table. For versions before 28, the addColumn calls above make sure of that.
                String columns = "group_id,company_id,group_description,group_name,members_count,change_time,children_change_time";
                database.execSQL("INSERT OR REPLACE INTO " + getTableName() + " (" + columns + ")" + "SELECT " + columns + " FROM " + getTableName() + "_copy");
                database.execSQL("DROP TABLE " + getTableName() + "_copy");
            }
            break;
        }
    }

    @Override
    String getTableName() {
        return "tbl_user_group";
    }

    @Override
    String getColumnList() {
        return null;
    }
}
