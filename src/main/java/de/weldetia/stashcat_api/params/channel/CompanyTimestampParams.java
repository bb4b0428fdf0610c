package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Date;
import java.util.Map;

/**
 * The class describes the parameters for a timestamp-channels action.
 */

public class CompanyTimestampParams extends RequestParams {

    /**
     * ID der Unternehmens.
     * Company ID.
     */
    private final long companyId;

    /**
     * Timestamp (O)
     * Timestamp
     */
    private Date timestamp = null;

    /**
     * Parameterconstructor der Klasse.
     * Parameter constructor of the class.
     *
     * @param companyId ID der Unternehmens
     *                  Company ID.
     */
    public CompanyTimestampParams(long companyId) {
        // timestamp stays null here and has no setter, so it is only sent if set elsewhere.
        this.companyId = companyId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("company", companyId + "");
        if (timestamp != null) {
            // Sent as milliseconds since the epoch, e.g. 1 second after the epoch is "1000".
            params.put("timestamp", timestamp.getTime() + "");
        }
        return params;
    }
}
