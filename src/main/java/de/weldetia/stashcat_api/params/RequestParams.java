package de.weldetia.stashcat_api.params;

import de.weldetia.stashcat_api.ApiConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Basisklasse für Parameterklassen
 * Base class for parameter classes
 */
public class RequestParams {

    /**
     * Benötigt device_id in den Parameters.
     * Whether device_id is required in the Parameters.
     *
     * @return Flag: Wird eine device_id benötigt?
     *         Flag: Is a `device_id` needed?
     */
    public boolean needsDeviceId() {
        // By default a device id is needed exactly when a client key is; subclasses may split the
        // two.
        return needsClientKey();
    }

    /**
     * Konvertiert die Klasse in Parameters.
     * Converts the class in Parameters.
     *
     * @return Die Klasse in Form von Parametern.
     *         The class as a list of params.
     */
    public Map<String, String> toParams() {
        // A fresh map per call, so subclasses can add entries without affecting other requests.
        Map<String, String> result = new HashMap<>();

        if (needsClientKey()) {
            // "client_key" is taken from the access token, and "device_id" below from the user
            // key.
            result.put("client_key", ApiConfig.getAccessToken());
        }

        if (needsDeviceId()) {
            result.put("device_id", ApiConfig.getUserKey());
        }

        return result;
    }

    /**
     * Benötigt client_key in den Parameters.
     * Whether client_key is required in the Parameters.
     *
     * @return Flag: Wird ein client_key benötigt?
     *         Flag: Is a `client_key` needed?
     */
    public boolean needsClientKey() {
        // Default is authenticated: every request sends a client key unless a subclass returns
        // false.
        return true;
    }
}
