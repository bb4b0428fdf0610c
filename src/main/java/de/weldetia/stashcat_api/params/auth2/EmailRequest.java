/*
 * Builds the form parameters for a request that carries one email address. toParams adds the
 * constructor argument under "email" to the base map. needsClientKey returns false, so the request
 * can be sent without being logged in.
 */
package de.weldetia.stashcat_api.params.auth2;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class EmailRequest extends RequestParams {

    private final String email;

    public EmailRequest(String username) {
        super();
        this.email = username;
    }

    @Override
    public boolean needsClientKey() {
        return false;
    }

    @Override
    public Map<String, String> toParams(){
        Map<String, String> map = super.toParams();
        map.put("email",email);
        return map;

    }
}
