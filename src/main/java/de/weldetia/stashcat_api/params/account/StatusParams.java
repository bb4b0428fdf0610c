package de.weldetia.stashcat_api.params.account;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Die Klasse beschreibt Parameter fuer die Statusnachricht
 *
 */
public class StatusParams extends RequestParams {
    /**
     * Statusnachricht
     * Status message
     */
    private String status;

    /**
     * Der Konstruktor zum Setzen der Statusnachricht.
     * Constructor for setting the status message.
     *
     * @param status Statusnachricht
     *               Status message
     */
    public StatusParams(String status) {
        this.status = status;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Sent under "status"; a null status is put into the map as null.
        params.put("status", this.status);
        return params;
    }
}
