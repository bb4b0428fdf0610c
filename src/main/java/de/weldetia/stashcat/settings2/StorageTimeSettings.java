/*
 * Keeps the last automatic update time of several stored data sets, plus a private key time, as
 * epoch milliseconds in the "time_storage" preferences, with each value mirrored in a Date field.
 * The constructor reads all seven values once. Each setter writes the preference first and then
 * replaces the cached Date, so the getters answer from memory without touching preferences. A
 * missing key reads as 0, which is the Unix epoch.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;

import java.util.Date;

public class StorageTimeSettings extends BasePreferences {

    private Date filesUpdateTime;
    private Date conversationsUpdateTime;
    private Date channelsUpdateTime;
    private Date conversationUsersUpdateTime;
    private Date privateKeyTime;
    private Date usersUpdateTime;
    private Date groupsUpdateTime;

    StorageTimeSettings(Context context) {
        super(context, "time_storage");
        // The default of 0 makes a data set that was never updated report the epoch, which sorts
        // before any real update time.
        filesUpdateTime = new Date(prefs.getLong("time_storage_auto_update_files_time", 0));
        conversationsUpdateTime = new Date(prefs.getLong("time_storage_auto_update_conversations_time", 0));
        conversationUsersUpdateTime = new Date(prefs.getLong("time_storage_auto_update_conversation_users_time", 0));
        channelsUpdateTime = new Date(prefs.getLong("time_storage_auto_update_channels_time", 0));
        privateKeyTime = new Date(prefs.getLong("time_storage_auto_private_key_time", 0));
        usersUpdateTime = new Date(prefs.getLong("time_storage_auto_update_users_time", 0));
        groupsUpdateTime = new Date(prefs.getLong("time_storage_auto_update_groups_time", 0));
    }

    /**
     * Sets the files, conversations, conversation users and channels times back to the epoch
     * through their setters, so both the preference and the cached field change.
     */
    public void resetDefaults(boolean resetKeyUpdate) {
        // All four fields share this one Date instance, so mutating it through one getter would
        // change the cached value of the others too.
        Date zeroDate = new Date(0);
        setFilesUpdateTime(zeroDate);
        setConversationsUpdateTime(zeroDate);
        setConversationUsersUpdateTime(zeroDate);
        setChannelsUpdateTime(zeroDate);
    }

    public void setFilesUpdateTime(Date date) {
        // The date is stored as getTime() milliseconds. A null date throws a NullPointerException
        // here, before the field is changed.
        putLong("time_storage_auto_update_files_time", date.getTime());
        filesUpdateTime = date;
    }

    public void setConversationsUpdateTime(Date date) {
        putLong("time_storage_auto_update_conversations_time", date.getTime());
        conversationsUpdateTime = date;
    }

    public void setChannelsUpdateTime(Date date) {
        putLong("time_storage_auto_update_channels_time", date.getTime());
        channelsUpdateTime = date;
    }

    public void setConversationUsersUpdateTime(Date date) {
        putLong("time_storage_auto_update_conversation_users_time", date.getTime());
        conversationUsersUpdateTime = date;
    }

    public void setUsersUpdateTime(Date date) {
        putLong("time_storage_auto_update_users_time", date.getTime());
        usersUpdateTime = date;
    }

    public void setGroupsUpdateTime(Date date) {
        putLong("time_storage_auto_update_groups_time", date.getTime());
        groupsUpdateTime = date;
    }

    public Date getFilesUpdateTime() {
        // Returns the cached instance itself, not a copy. Changing it alters the in-memory value
        // without updating the stored preference.
        return filesUpdateTime;
    }

    public Date getConversationsUpdateTime() {
        return conversationsUpdateTime;
    }

    public Date getChannelsUpdateTime() {
        return channelsUpdateTime;
    }

    public Date getConversationUsersUpdateTime() {
        return conversationUsersUpdateTime;
    }

    public Date getPrivateKeyTime() {
        return privateKeyTime;
    }

    public Date getUsersUpdateTime() {
        return usersUpdateTime;
    }

    public Date getGroupsUpdateTime() {
        return groupsUpdateTime;
    }
}
