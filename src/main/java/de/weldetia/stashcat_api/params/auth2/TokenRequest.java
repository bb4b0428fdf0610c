/*
 * Sends a single token as the "token" field on top of the base parameters, and marks the request
 * as not needing a client key, so it can be sent without being logged in.
 */
package de.weldetia.stashcat_api.params.auth2;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class TokenRequest extends RequestParams {

    private String token;

    public TokenRequest(String token) {
        super();
        this.token = token;
    }

    @Override
    public boolean needsClientKey() {
        return false;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("token", token);
        return map;
    }
}
