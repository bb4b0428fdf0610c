package de.weldetia.stashcat_api.params.account;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Die Klasse beschreibt Parameter fuer das
 * Ändern des Passworts
 *
 */
public class PasswordChangeParams extends RequestParams {

    private String oldPassword;
    private String newPassword;

    /**
     * Parameter Konstruktor der Klasse zum Ändern des Passworts
     * Parameters for changing the password.
     *
     * @param oldPassword Alt-Passwort
     *                    Old password
     * @param newPassword Neu-Passwort
     *                    New password
     */
    public PasswordChangeParams(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Both passwords are sent in plain form in the parameter map, alongside the client key
        // added by the base class.
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        return params;
    }
}
