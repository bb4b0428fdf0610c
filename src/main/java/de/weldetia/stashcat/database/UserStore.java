package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.util.Log;

import de.weldetia.stashcat_api.model.user.Group;
import de.weldetia.stashcat_api.model.user.User;

import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Verwaltet User-Tabellen des LocalStorage
 */
public class UserStore extends DatabaseHelper
{

    public UserStore(Context context) {
        super(context);
    }

    public long insertOrUpdateUsers(ArrayList<User> users)
    {
        StashLogger.info(TAG, "insertOrUpdateUsers beginn");

        try {
            SQLiteDatabase wd = getWriteDatabase();
            insertUsers(wd, users);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            release();
        }

        StashLogger.info(TAG, "insertOrUpdateUsers ende");
        // die Anzahl der eingefügten User wird nicht weitergegeben
        return 0;
    }


    /**
     * @param db    Das geöffnete Datenbankobjekt
     * @param users die Liste aller User
     * @return die Anzahl der eingefügten oder ersetzten Einträge
     */
    private long insertUsers(SQLiteDatabase db, ArrayList<User> users)
    {
        long result = 0;

        try {
            db.beginTransaction();

            // The check comes after beginTransaction, so the early return still passes through the
            // finally block, which ends the transaction.
            if (!isDatabaseReady(db))
                return result;

            User user;
            int i = 0;
            int len = users.size();

            for (; i < len; i++) {
                user = users.get(i);
                // Null entries are skipped but still count toward the 500-entry batch position.
                if (user != null) {
                    long ret = insertOrReplaceUser(db, user);
                    // replace returns -1 when the row could not be written, so only rows that were
                    // written are counted.
                    if (ret != -1) result++;
                }

                // Commits the open transaction every 500 entries and starts a new one, so a long
                // list is written in parts. Because i starts at 0, the first commit comes right
                // after the first user. The check i < len - 1 keeps a new transaction from being
                // opened after the last entry, since the finally block ends that one. For example,
                // with 1201 users, commits follow i = 0, 500 and 1000, and the finally block
                // commits the remaining 200.
                if (i % 500 == 0 && i < len - 1) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.beginTransaction();
                }

            }
        } finally {
            // This runs on every exit path, including the early return and any exception. It marks
            // the transaction successful before ending it, so rows written before a failure stay
            // committed.
            if (db != null) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return result;
    }

    /**
     * Ersetzt oder fügt einen User hinzu
     *
     * @param wd   das beschreibbare Datenbank Objekt
     * @param user der User
     * @return die Zeilen-ID bei Erfolg oder -1 wenn nicht erfolgreich
     */
    private long insertOrReplaceUser(SQLiteDatabase wd, User user)
    {
        ContentValues values = new ContentValues();

        values.put("user_id", user.getId());
        // Stored as the text "true" or "false". On reading, Boolean.valueOf turns any other text,
        // including null, into false.
        values.put("manager", Boolean.toString(user.isManager()));
        values.put("first_name", user.getFirstName());
        values.put("last_name", user.getLastName());
        values.put("preview", user.getImage());
        // -1 stands for a missing date. readUser and readUsers turn -1 back into null, so a real
        // timestamp of -1 ms cannot be stored.
        values.put("joined", (user.getTimeJoined() == null ? -1 : user.getTimeJoined().getTime()));
        values.put("active", (user.getActive() == null ? -1 : user.getActive().getTime()));
        values.put("online_state", user.isOnline() ? 1 : 0);
        // A missing status is stored as an empty string, never as NULL.
        values.put("status", user.getUserStatus() != null ? user.getUserStatus().getName() : "");
        // "deleted" is written but is not in getUserColumns, so reading a user never restores it.
        values.put("deleted", (user.getDeleted() != null ? user.getDeleted().getTime() : -1));
        values.put("public_key_crc", user.getPublicKey());

        // replace removes a row with a conflicting key and inserts a new one. Columns left out of
        // values therefore do not survive from the old row.
        return wd.replace("tbl_users", null, values);
    }

    /**
     * Fügt eine Liste von Gruppendifferenzen in die Datenbank ein
     *
     * @param companyID   die ID der Company, zu der die Gruppe gehört
     * @param groupsDiffs Liste von GroupDiff Objekten
     */
    public void insertGroups(long companyID, ArrayList<de.weldetia.stashcat.model.diff.GroupDiff> groupsDiffs)
    {
        SQLiteDatabase wd = null;
        try {
            wd = getWriteDatabase();
            wd.beginTransaction();

            if (!isDatabaseReady(wd)) return;

            for (de.weldetia.stashcat.model.diff.GroupDiff gd : groupsDiffs) {
                insertGroup(wd, companyID, gd);
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            // As in insertUsers, whatever was written before an exception is committed, because
            // the transaction is marked successful here.
            if (wd != null) {
                wd.setTransactionSuccessful();
                wd.endTransaction();
            }
            release();
        }
    }


    /**
     * Aktualisiert den Eintrag in der Datenbank. Updated Name, Beschreibung UND Mitgliederliste
     *
     * @param wd        das beschreibbare Datenbank Objekt
     * @param companyID die ID der Company, zu der die Gruppe gehört
     * @param groupDiff das Gruppenobjekt
     * @return die Zeilen-ID bei einem neuen Eintrag, sonst -1
     */
    private long insertGroup(SQLiteDatabase wd, long companyID, de.weldetia.stashcat.model.diff.GroupDiff groupDiff)
    {
        Group group = groupDiff.getGroup();
        ContentValues values = new ContentValues();
        values.put("group_id", group.getId());
        values.put("company_id", companyID);
        values.put("group_name", group.getName());
        values.put("group_description", group.getDescription());
        values.put("members_count", group.getCount());

        Date groupDate = group.getChangeDate();
        values.put("change_time", (groupDate != null) ? groupDate.getTime() : -1);

        // children_change_time is filled from getDate, which getGroups restores via setDate.
        groupDate = group.getDate();
        values.put("children_change_time", (groupDate != null) ? groupDate.getTime() : -1);

        // Members are changed before the group row is written. insertGroupMembers always returns
        // -1, so grpID stays -1 unless the fallback insert below runs.
        long grpID = insertGroupMembers(wd, groupDiff);

        // When updateRow reports -1, no existing row was changed and the group is inserted as a
        // new row.
        if (updateRow(wd, "tbl_user_group", "group_id", Long.toString(group.getId()), values) == -1) {
            grpID = wd.insert("tbl_user_group", null, values);
        }

        return grpID;
    }

    private long insertGroupMembers(SQLiteDatabase wd, de.weldetia.stashcat.model.diff.GroupDiff groupDiff)
    {
        // Returns before any member change. A null groupDiff would already fail earlier in
        // insertGroup at getGroup.
        if (groupDiff == null) return -1;

        long groupID = groupDiff.getGroup().getId();

        // Every added ID is inserted without checking for an existing pair.
        for (long userID : groupDiff.getAddedIds()) {
            ContentValues values = new ContentValues();
            values.put("group_id", groupID);
            values.put("user_id", userID);
            wd.insert("tbl_group_users", null, values);
        }

        // Removals run after additions. An ID that appears in both lists therefore ends up
        // removed.
        for (long userToDelete : groupDiff.getRemovedIds()) {
            wd.delete("tbl_group_users", "group_id=? AND user_id=?",
                      new String[]{Long.toString(groupID), Long.toString(userToDelete)});
        }

        return -1;
    }

    /**
     * Liest einen User aus der Datenbank anhand seiner ID
     *
     * @param userID die ID des Users
     * @return User Objekt
     */
    public User getUser(long userID)
    {
        try {
            SQLiteDatabase wd = getReadDatabase();
            return queryUser(wd, userID);
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        return null;
    }

    /**
     * Liest einen User aus der Datenbank anhand seiner ID
     *
     * @param wd     das Datenbank Objekt
     * @param userID die ID des Users
     * @return User Objekt
     */
    public User queryUser(SQLiteDatabase wd, long userID)
    {
        // userID is a long, so placing it directly in the query text only ever adds digits and a
        // minus sign.
        String selectQuery = "SELECT " + getUserColumns() + " FROM tbl_users WHERE user_id=" + userID;
        Cursor c = null;
        User user = null;

        try {
            c = wd.rawQuery(selectQuery, null);
            // If no row matches, readUser returns null.
            user = readUser(c);
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) c.close();
        }

        return user;
    }

    /**
     * Liste aller Spaltennamen die für die User-Table gebraucht werden, ohne zusätzliches Prefix.
     *
     * @return String mit Kommagetrenten Spaltennamen
     */
    static String getUserColumns()
    {
        return buildUserColumns(null);
    }

    /**
     * Liste aller Spaltennamen die für die User-Table gebraucht werden, mit zusätzlichem Prefix.
     *
     * @param tablePrefix Prefix String für jede Spalte
     * @return String mit Kommagetrenten Spaltennamen
     */
    private static String buildUserColumns(String tablePrefix)
    {
        // With tablePrefix "u", every column gets the form "u.user_id". With null, the names stay
        // bare.
        String prefix = "";

        if (tablePrefix != null) {
            prefix = tablePrefix + ".";
        }

        // The order here fixes the cursor indices 0 to 9 used by readUser and readUsers. Adding or
        // moving a column means changing both readers.
        return prefix + "user_id" + ", " +
               prefix + "manager" + ", " +
               prefix + "first_name" + ", " +
               prefix + "last_name" + ", " +
               prefix + "preview" + ", " +
               prefix + "joined" + ", " +
               prefix + "active" + ", " +
               prefix + "online_state" + ", " +
               prefix + "status" + ", " +
               prefix + "public_key_crc";
    }

    /**
     * Liest die Ergebnisse aus einem Cursor und wandelt den letzten Eintrag in ein User Objekt um.
     *
     * @param c der Cursor mit den Userdaten
     * @return ein User Objekt
     */
    private User readUser(Cursor c)
    {
        User u = null;

        // The loop overwrites u on every row, so only the last row is returned. It returns null
        // when the cursor is empty.
        if (c.moveToFirst()) {
            do {
                u = new User();
                u.setId(c.getLong(0));
                u.setManager(Boolean.valueOf(c.getString(1)));
                u.setFirstName(c.getString(2));
                u.setLastName(c.getString(3));
                u.setImage(c.getString(4));
                long joinedMillis = c.getLong(5);
                u.setTimeJoined(joinedMillis == -1 ? null : new Date(joinedMillis));
                long activeMillis = c.getLong(6);
                u.setActive(activeMillis == -1 ? null : new Date(activeMillis));
                u.setOnline(c.getInt(7) == 1);

                String status = c.getString(8);
                // The text "null" is treated like a missing value and becomes an empty string.
                if (status == null || status.equalsIgnoreCase("null")) status = "";
                u.setStatus(status);

                String pubKey = c.getString(9);
                if (pubKey == null || pubKey.equalsIgnoreCase("null")) pubKey = "";
                u.setPublicKey(pubKey);
            } while (c.moveToNext());

        }

        return u;
    }

    /**
     * Liest die Ergebnisse aus einem Cursor und wandelt es in ein User Arraylist um.
     *
     * @param c der Cursor mit den Userdaten
     * @return ein User Arraylist
     */
    public ArrayList<User> readUsers(Cursor c)
    {
        ArrayList<User> users = new ArrayList<>();

        if (c.moveToFirst()) {
            // The reserved capacity is based on the column count, not the row count. This only
            // affects preallocation, not the result.
            users.ensureCapacity(c.getColumnCount());
            do {
                User u = new User();
                int i = 0;
                // i counts up in the same order as buildUserColumns, so index 0 is user_id and
                // index 9 is public_key_crc.
                u.setId(c.getLong(i++));
                u.setManager(Boolean.valueOf(c.getString(i++)));
                u.setFirstName(c.getString(i++));
                u.setLastName(c.getString(i++));
                u.setImage(c.getString(i++));
                long joinedMillis = c.getLong(i++);
                u.setTimeJoined(joinedMillis == -1 ? null : new Date(joinedMillis));
                long activeMillis = c.getLong(i++);
                u.setActive(activeMillis == -1 ? null : new Date(activeMillis));
                u.setOnline(c.getInt(i++) == 1);

                String status = c.getString(i++);
                if (status == null || status.equalsIgnoreCase("null")) status = "";
                u.setStatus(status);

                String pubKey = c.getString(i++);
                if (pubKey == null || pubKey.equalsIgnoreCase("null")) pubKey = "";
                u.setPublicKey(pubKey);

                users.add(u);
            } while (c.moveToNext());
        }

        return users;
    }

    /**
     * Lies alle User aus der Datenbank
     *
     * @return eine ArrayList aller User
     */
    public ArrayList<User> getAllUsers()
    {
        SQLiteDatabase wd;
        ArrayList<User> users = new ArrayList<>();

        try {
            wd = getReadDatabase();
            users = queryAllUsers(wd);
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        return users;
    }

    /**
     * Lies alle User aus der Datenbank
     *
     * @param wd das Datenbank Objekt
     * @return eine ArrayList aller User
     */
    private ArrayList<User> queryAllUsers(SQLiteDatabase wd)
    {
        Cursor c = null;
        ArrayList<User> users = new ArrayList<>();
        // No WHERE clause, so every stored user is read.
        String selectQuery = "SELECT " + getUserColumns() + " FROM tbl_users";

        try {
            c = wd.rawQuery(selectQuery, null);
            // On an error this keeps the empty list from the start of the method, so callers never
            // get null.
            users = readUsers(c);
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) c.close();
        }

        return users;
    }

    /**
     * Liest alle Gruppen, die einer Company zugeordnet sind, aus der Datenbank.
     *
     * @param companyID   die Company ID
     * @param forceGroups wenn false, werden Gruppen normal gelesen, ansonsten nur eine "all" Gruppe.
     * @return eine Arraylist aller Gruppen einer Company oder nur der "all" Gruppe
     */
    public ArrayList<Group> getGroups(long companyID, boolean forceGroups)
    {
        ArrayList<Group> groups = new ArrayList<>();

        String columns = "group_id" + ", " +
                         "group_name" + ", " +
                         "group_description" + ", " +
                         "members_count" + ", " +
                         "change_time" + ", " +
                         "children_change_time";

        String selectQuery = "SELECT " + columns + " FROM tbl_user_group WHERE company_id=" + companyID;

        try {
            SQLiteDatabase wd = getReadDatabase();

            // With forceGroups, the company ID is ignored. A single group with ID -1 and the name
            // "all" is built from every stored user.
            if (forceGroups) {
                ArrayList<User> users = queryAllUsers(wd);
                ArrayList<Long> allIds = new ArrayList<>();
                for (User user : users) {
                    allIds.add(user.getId());
                }
                Group allGroup = new Group();
                allGroup.setId(-1);
                allGroup.setName("all");
                allGroup.setMembers(allIds);
                groups.add(allGroup);
            } else {
                Cursor c = null;
                try {
                    c = wd.rawQuery(selectQuery, null);

                    if (c.moveToFirst()) {
                        groups.ensureCapacity(c.getCount());
                        do {
                            Group group = new Group();
                            group.setId(c.getLong(0));
                            // Runs a second query on the same database while cursor c is still
                            // open. Each group's members are read separately.
                            group.setMembers(getGroupMemberIds(wd, group.getId()));
                            group.setName(c.getString(1));
                            group.setDescription(c.getString(2));
                            group.setCount(c.getInt(3));

                            long changeMillis = c.getLong(4);
                            group.setChangeDate(changeMillis == -1 ? null : new Date(changeMillis));
                            changeMillis = c.getLong(5);
                            // Column 5 (children_change_time) goes into setDate, and column 4 goes
                            // into setChangeDate.
                            group.setDate(changeMillis == -1 ? null : new Date(changeMillis));

                            groups.add(group);
                        } while (c.moveToNext());
                    }
                } catch (Exception e) {
                    StashLogger.error(TAG, Log.getStackTraceString(e));
                } finally {
                    if (c != null) c.close();
                }
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            releaseAll();
        }

        return groups;
    }

    /**
     * Lies die User IDs, die einer Gruppe zugeordnet sind.
     *
     * @param wd      eine Instanz von SQLiteDatabase
     * @param groupID die ID der Gruppe
     * @return eine ArrayList aller User IDs einer Gruppe
     */
    private ArrayList<Long> getGroupMemberIds(SQLiteDatabase wd, long groupID)
    {
        ArrayList<Long> memberIDs = new ArrayList<>();

        String selectQuery = "SELECT user_id FROM tbl_group_users WHERE group_id=" + groupID;
        Cursor c = null;

        try {
            c = wd.rawQuery(selectQuery, null);

            // With no rows, an empty list is returned, never null.
            if (c.moveToFirst()) {
                memberIDs.ensureCapacity(c.getCount());
                do {
                    memberIDs.add(c.getLong(0));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (c != null) c.close();
        }

        return memberIDs;
    }

}
