package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parameter mit der ID eines Unternehmens
 * Parameter with the ID of a company
 */
public class CompanyParams extends RequestParams {

    /**
     * Companyid
     * ID of the company
     */
    private final long companyId;

    /**
     * Parameterconstructor der Klasse.
     * Parameter constructor of the class.
     *
     * @param companyId ID of the company.
     */
    public CompanyParams(long companyId) {
        this.companyId = companyId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Sent as a decimal string under "company".
        params.put("company", this.companyId + "");
        return params;
    }
}
