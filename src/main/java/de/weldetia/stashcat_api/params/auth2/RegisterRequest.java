/*
 * Builds registration form parameters for a request that never needs a client key. toParams always
 * sends email, password and password_repeat. It adds either a token together with first and last
 * name, or a key, depending on which was given.
 */
package de.weldetia.stashcat_api.params.auth2;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class RegisterRequest extends RequestParams {

    private String email, password, passwordRepeat, token, key;
    private String firstName;
    private String lastName;

    public RegisterRequest(String token, String key,
                           String firstname, String lastname,
                           String email, String password, String passwordRepeat) {
        super();
        this.token = token;
        this.key = key;
        this.firstName = firstname;
        this.lastName = lastname;
        this.email = email;
        this.password = password;
        this.passwordRepeat = passwordRepeat;
    }

    @Override
    public boolean needsClientKey() {
        return false;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        // Token takes priority over key. With both set, the key is not sent; with neither, only
        // the three credential fields go out. Names are added only alongside a token, and a null
        // name is put into the map as null.
        if (token != null) {
            map.put("token", token);
            map.put("first_name", firstName);
            map.put("last_name", lastName);
        } else if (key != null) {
            map.put("key", key);
        }
        map.put("email", email);
        map.put("password", password);
        map.put("password_repeat", passwordRepeat);
        return map;
    }
}
