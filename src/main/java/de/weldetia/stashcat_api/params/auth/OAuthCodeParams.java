package de.weldetia.stashcat_api.params.auth;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parametern mit "code" und "state" aus der Callback-URL.
 */
public class OAuthCodeParams extends RequestParams {

    /**
     * GET-Parameter "code" aus der Callback-URL
     */
    private final String code;

    /**
     * Optionaler GET-Parameter "state" aus der Callback-URL
     */
    private final String state;

    /**
     * Optional: Domain
     */
    private final String domain;

    /**
     * Der Konstruktor der Parameter mit den Werten aus der Callback-URL.
     *
     * @param code   Der GET-Parameter "code" aus der callback_url
     * @param state  Optionaler GET-Parameter "state" aus der callback_url
     * @param domain Optional: Domain
     */
    public OAuthCodeParams(String code, String state, String domain) {
        this.code = code;
        this.state = state;
        this.domain = domain;
    }

    /**
     * Pre-login call: no client key, and through the default needsDeviceId no device id either.
     */
    @Override
    public boolean needsClientKey() {
        return false;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // All three values are put even when optional; unlike other params an empty or null domain
        // or state is still added.
        params.put("code", code);
        params.put("state", state);
        params.put("domain", domain);
        return params;
    }
}
