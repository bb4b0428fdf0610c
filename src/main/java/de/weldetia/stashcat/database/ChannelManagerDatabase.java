package de.weldetia.stashcat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import de.weldetia.stashcat.model.diff.ChatDiff;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Collection;
import java.util.HashSet;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps the channel manager rows, keyed by chat id, chat type ordinal and member id.
 */
public class ChannelManagerDatabase extends DatabaseHelper {
    ChannelManagerDatabase(Context context) {
        super(context);

    }

    /**
     * Synchronisiert die Channel-Manager mit dem übergebenen {@link ChatDiff}. Hinzugefügte und entfernte <br>
     * Manager werden mitberücksichtigt.
     *
     * @param database   Die Instanz der Datenbank, die benutzt werden soll.
     * @param diffToSync Ein {@link ChatDiff}, welches die Informationen für die Synchronisation enthält.
     */
    void syncChannelManagers(SQLiteDatabase database, ChatDiff diffToSync) {
        BaseChat chat = diffToSync.getChat();
        // The added and removed channel ids are treated as the manager user ids to add or remove.
        Collection<Long> addedIds = diffToSync.getAddedChannelIds();
        Collection<Long> removedIds = diffToSync.getRemovedChannelIds();

        // Null and empty collections are both skipped.
        if (addedIds != null && addedIds.size() > 0) {
            long addedCount = 0;
            for (long userId : addedIds) {
                // Only inserts that succeed are counted; insert returns -1 on failure, for example
                // on a constraint conflict.
                if (insertManager(database, chat.getModelType().ordinal(), chat.getId(), userId) != -1L)
                    addedCount++;
            }
            StashLogger.debug(TAG, " %d neue Manager für Chat: %s - %s wurden hinzugefügt.", addedCount, chat.getModelType(), chat.getName());
        }

        if (removedIds != null && removedIds.size() > 0) {
            long removedCount = 0;
            for (long id : removedIds) {
                String where = "chat_id=? AND chat_type=? AND member_id=?";
                String[] whereParams =
                        new String[]{Long.toString(chat.getId()), Long.toString(chat.getModelType().ordinal()), Long.toString(id)};

                // delete returns the number of deleted rows, never -1, so every id is counted even
                // when no row matched.
                if (database.delete("tbl_channel_managers", where, whereParams) != -1L)
                    removedCount++;
            }
            StashLogger.debug(TAG, " %d Manager für Chat: %s - %s wurden entfehrnt.", removedCount, chat.getModelType(), chat.getName());
        }
    }

    /**
     * Ersetzt die Channel-Manager des übergebenen Channels komplett durch ihre aktuell ausgewählten Manager.
     *
     * @param database Die Instanz der Datenbank, die benutzt werden soll.
     * @param channel  Der {@link Channel}
     */
    void replaceChannelManagers(SQLiteDatabase database, Channel channel) {
        // The chat type is stored as the enum ordinal, so reordering that enum breaks the stored
        // rows.
        HashSet<Long> managerIds = channel.getSelectedIds();

        // An empty selection leaves the existing managers in place instead of clearing them.
        if (managerIds.size() > 0) {
            String where = "chat_id=? AND chat_type=?";
            String[] whereParams = new String[]{Long.toString(channel.getId()), Long.toString(channel.getModelType().ordinal())};
            database.delete("tbl_channel_managers", where, whereParams);
            for (long id : managerIds) {
                insertManager(database, channel.getModelType().ordinal(), channel.getId(), id);
            }
        }
    }

    /**
     * Fügt einen Manager in der {@param database} hinzu.
     *
     * @param database  Die Instanz der Datenbank, die benutzt werden soll.
     * @param chatType  Der Model-Typen des Chats.
     * @param chatId    Die Id des Chats.
     * @param managerId Die Id des Managers, der hinzugefügt werden soll.
     * @return Die Zeilennummer des erzeugten Datensatzes.
     */
    private long insertManager(SQLiteDatabase database, int chatType, long chatId, long managerId) {
        ContentValues values = new ContentValues();
        values.put("chat_id", chatId);
        values.put("chat_type", chatType);
        values.put("member_id", managerId);

        return database.insert("tbl_channel_managers", null, values);
    }

    HashSet<Long> loadChannelManagers(SQLiteDatabase database, BaseChat channel) {
        HashSet<Long> channelManagers = new HashSet<>();
        // Both values are numbers, so they are concatenated into the query instead of being bound.
        String query = "SELECT member_id FROM tbl_channel_managers WHERE chat_type=" + channel.getModelType().ordinal() + " AND chat_id=" +
                channel.getId();
        StashLogger.info(TAG, query);

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(0);
                    channelManagers.add(id);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On error the managers read so far are still returned; the result is never null.
            StashLogger.error(TAG, Log.getStackTraceString(e));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return channelManagers;
    }
}
