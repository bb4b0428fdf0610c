/*
 * Maps a role name to a localized label by substring tests, and returns the role unchanged when
 * none of them match.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;

/**
 * Übersetzt englische Bezeichnungen von User-Rollen für die
 * App-Oberfläche
 *
 */
public abstract class UserRoleLabels {

    public static String getRoleLabel(String role) {
        // The tests run in order and the first hit wins, so "serveradmins" must come before
        // "admins", which it contains; a role "x_serveradmins" gets the server-admin label.
        // Matching is case-sensitive, and a null role throws.
        if (role.contains("Super-Server-Administrator")) {
            return App.getAppContext().getString(R.string.super_server_admin);
        } else if (role.contains("serveradmins")) {
            return App.getAppContext().getString(R.string.server_admin);
        } else if (role.contains("admins")) {
            return App.getAppContext().getString(R.string.admin);
        } else if (role.contains("guests")) {
            return App.getAppContext().getString(R.string.guest);
        } else if (role.contains("user")) {
            return App.getAppContext().getString(R.string.user);
        } else if (role.contains("inviter")) {
            return App.getAppContext().getString(R.string.inviter);
        }
        return role;
    }
}
