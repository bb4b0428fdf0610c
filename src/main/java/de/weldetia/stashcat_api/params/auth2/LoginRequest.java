/*
 * Carries an email and a password, which toParams adds as "email" and "password" to the map from
 * the base class. needsClientKey is not overridden, so whether a login is needed comes from
 * RequestParams.
 */
package de.weldetia.stashcat_api.params.auth2;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class LoginRequest extends RequestParams {
    private String email, password;

    public LoginRequest(String email, String password) {
        super();
        this.email = email;
        this.password = password;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("email", email);
        map.put("password", password);
        return map;
    }
}
