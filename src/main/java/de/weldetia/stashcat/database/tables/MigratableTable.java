/*
 * Base for the per-table schema classes. Each subclass supplies its name, create statement, column
 * list and migration steps, and this class turns them into SQL on the shared database. A fresh
 * database uses create, while a version change uses upgrade. upgrade either drops an old table or
 * runs the subclass's migrate, then runs the create statement so the table exists either way.
 */
package de.weldetia.stashcat.database.tables;

import de.weldetia.stashcat.database.RecordBase;
import net.sqlcipher.database.SQLiteDatabase;

public abstract class MigratableTable extends RecordBase {
    /**
     * The handle through which every helper and subclass issues its SQL; it is set by the
     * constructor.
     */
    protected SQLiteDatabase database;

    public MigratableTable(SQLiteDatabase database) {
        this.database = database;
    }

    void dropTable() {
        database.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }

    void addColumn(String name, String definition) {
        addColumn(name, definition, "");
    }

    /**
     * A null or empty default adds no DEFAULT clause, so existing rows get NULL. Example:
     * addColumn("unread", " INTEGER ", "0") on tbl_messages sends ALTER TABLE tbl_messages ADD
     * unread  INTEGER  DEFAULT 0. SQLite rejects the statement if the column already exists.
     */
    void addColumn(String name, String definition, String defaultValue) {
        String addDef = "";
        if (defaultValue != null && !defaultValue.isEmpty()) {
            addDef = "DEFAULT " + defaultValue;
        }

        database.execSQL("ALTER TABLE " + getTableName() + " ADD " + name + " " + definition + " " + addDef);
    }

    public void create() {
        database.execSQL(getCreateSql());
    }

    abstract String getTableName();

    abstract void migrate(int oldVersion, int newVersion);

    abstract String getCreateSql();

    abstract String getColumnList();

    // Copies the listed columns into a temporary backup table, recreates the table and copies them back.
    void rebuildTable() {
        String table = getTableName();
        String backup = table + "_backup";
        String tempColumns = getColumnList();
        // All six statements run in one transaction, so a failure leaves the original table and
        // data in place: endTransaction without setTransactionSuccessful rolls back.
        database.beginTransaction();
        try {
            database.execSQL("CREATE TEMPORARY TABLE " + backup + "(" + tempColumns + ")");
            database.execSQL("INSERT INTO " + backup + " SELECT " + tempColumns + " FROM " + table);
            database.execSQL("DROP TABLE " + table);
            database.execSQL(getCreateSql());
            // Naming the columns on the insert lets the recreated table fill every column outside
            // the list from its own defaults.
            database.execSQL("INSERT INTO " + table + "(" + tempColumns + ") SELECT " + tempColumns + " FROM " + backup);
            database.execSQL("DROP TABLE " + backup);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Example: an old version of 20 drops the table, and the create below rebuilds it empty. An
     * old version of 28 runs migrate, and the create below then does nothing, because each
     * subclass statement uses CREATE TABLE IF NOT EXISTS.
     */
    public void upgrade(int oldVersion, int newVersion) {
        if (oldVersion < 21) {
            dropTable();
        } else {
            migrate(oldVersion, newVersion);
        }
        database.execSQL(getCreateSql());
    }
}
