package de.weldetia.stashcat_api.params.account;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Die Klasse beschreibt Parameter fuer ein Statusflag
 *
 */
public class StatusFlagParams extends RequestParams {
    /**
     * Status
     * Status flag
     */
    private boolean status;

    /**
     * Der Konstruktor zum Setzen des Statusflags.
     * Constructor for setting the status flag.
     *
     * @param status Statusflag
     *               Status flag
     */
    public StatusFlagParams(boolean status) {
        this.status = status;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // The flag is encoded as "1" or "0", not "true"/"false".
        params.put("status", this.status ? "1" : "0");
        return params;
    }
}
