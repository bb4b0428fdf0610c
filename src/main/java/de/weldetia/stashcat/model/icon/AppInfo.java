/*
 * Holds an app's name, description and icon as passed to the constructor; getters return only the
 * name and the icon.
 */
package de.weldetia.stashcat.model.icon;

import android.graphics.drawable.Drawable;

public class AppInfo {
    private String name;
    private String description;
    private Drawable icon;

    public AppInfo(String name, String description, Drawable icon) {
        this.name = name;
        this.description = description;
        this.icon = icon;
    }

    public String getName() {
        return this.name;
    }

    public Drawable getIcon() {
        return this.icon;
    }
}
