/*
 * Serves as the base for the settings classes: each subclass gets its own private
 * SharedPreferences file by name and writes single values through the put helpers.
 */
package de.weldetia.stashcat.settings2;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class BasePreferences {

    protected SharedPreferences prefs;

    public BasePreferences(Context c, String preferencesName) {
        prefs = c.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Back to the default values; per_account tells a reset of the account from a reset of the
     * session only.
     */
    public abstract void resetDefaults(boolean per_account);

    /**
     * Each helper opens its own editor and calls apply(), which updates the in-memory preferences
     * at once and writes to disk in the background, so a reset that calls many setters issues one
     * apply per value.
     */
    void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    void putLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    void putInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

}
