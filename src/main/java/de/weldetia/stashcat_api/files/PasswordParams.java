/*
 * Extends the file or folder id parameters with a password, added after the id field the parent
 * class chose.
 */
package de.weldetia.stashcat_api.files;

import java.util.Map;

public class PasswordParams extends ItemIdParams {
    private String password;

    public PasswordParams(long itemId, boolean isFolder, String password) {
        super(itemId, isFolder);
        this.password = password;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        // password must not be null, since isEmpty is called on it.
        ret.put(password.isEmpty() ? "" : "password", password);
        return ret;
    }
}
