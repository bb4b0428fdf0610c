/*
 * Stores notification preferences in the private SharedPreferences file "SettingsNotification".
 * There are on/off switches for sync, in-app, chat, group chat and channel notifications, an int
 * sound value per chat kind and a vibrate flag per chat kind. Each setter writes one key and
 * commits it at once. Each getter reads the same key with a fixed default, so settings that were
 * never saved read as enabled, or as -1 for sounds. Each setter and getter must keep using the
 * same key string, or saved values stop being found.
 */
package de.weldetia.stashcat.model;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationSettings {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    /**
     * MODE_PRIVATE keeps the preferences file readable only by this app.
     */
    private int prefsMode = Context.MODE_PRIVATE;
    private Context context;

    public NotificationSettings(Context context){
        this.context = context;
        prefs = context.getSharedPreferences("SettingsNotification", prefsMode);
        // One editor is created here and shared by every setter; each setter commits right after
        // its put, so no change is left pending in it.
        editor = prefs.edit();
    }

    public void setSyncNotification(boolean value){
        editor.putBoolean("setting_noti_sync", value);
        // commit() writes synchronously on the calling thread; its boolean success result is not
        // checked.
        editor.commit();
    }

    /**
     * Returns a boxed Boolean, unlike the other getters; it reads true when the key was never
     * written.
     */
    public Boolean getSyncNotification(){
        return prefs.getBoolean("setting_noti_sync", true);
    }

    public void setInAppNotification(boolean value){
        editor.putBoolean("setting_noti_in_app", value);
        editor.commit();
    }

    public boolean getInAppNotification(){
        return prefs.getBoolean("setting_noti_in_app", true);
    }

    public void setChatNotification(boolean value){
        editor.putBoolean("setting_noti_chats", value);
        editor.commit();
    }

    public boolean getChatNotification(){
        return prefs.getBoolean("setting_noti_chats", true);
    }

    public void setGroupChatNotification(boolean value){
        editor.putBoolean("setting_noti_groupchats", value);
        editor.commit();
    }

    public boolean getGroupChatNotification(){
        return prefs.getBoolean("setting_noti_groupchats", true);
    }

    public void setChannelNotification(boolean value){
        editor.putBoolean("setting_noti_channels", value);
        editor.commit();
    }

    public boolean getChannelNotification(){
        return prefs.getBoolean("setting_noti_channels", true);
    }

    public void setChatSound(int uri){
        editor.putInt("setting_sound_chats", uri);
        editor.commit();
    }

    public int getChatSound(){
        // Reads -1 when no chat sound has been stored yet.
        return prefs.getInt("setting_sound_chats", -1);
    }

    public void setGroupChatSound(int uri){
        editor.putInt("setting_sound_groupchats", uri);
        editor.commit();
    }

    public int getGroupChatSound(){
        return prefs.getInt("setting_sound_groupchats", -1);
    }

    public void setChannelSound(int uri){
        editor.putInt("setting_sound_channels", uri);
        editor.commit();
    }

    public int getChannelSound(){
        return prefs.getInt("setting_sound_channels", -1);
    }


    public void setChatVibrate(boolean enabled){
        editor.putBoolean("setting_vibrate_chats", enabled);
        editor.commit();
    }

    public boolean getChatVibrate(){
        // Vibration counts as enabled until a setter stores false.
        return prefs.getBoolean("setting_vibrate_chats", true);
    }

    public void setGroupChatVibrate(boolean enabled){
        editor.putBoolean("setting_vibrate_groupchats", enabled);
        editor.commit();
    }

    public boolean getGroupChatVibrate(){
        return prefs.getBoolean("setting_vibrate_groupchats", true);
    }

    public void setChannelVibrate(boolean enabled){
        editor.putBoolean("setting_vibrate_channels", enabled);
        editor.commit();
    }

    public boolean getChannelVibrate(){
        return prefs.getBoolean("setting_vibrate_channels", true);
    }

}
