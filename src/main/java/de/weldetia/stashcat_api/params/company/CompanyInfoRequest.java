/*
 * Adds one company id to the base parameters as the decimal string "company_id"; for example, 42
 * is sent as "42". Whether a login is needed is left to RequestParams.
 */
package de.weldetia.stashcat_api.params.company;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Request with a company id
 */
public class CompanyInfoRequest extends RequestParams{
    /** The id of the company  */
    private long companyId;

    public CompanyInfoRequest(long companyId) {
        this.companyId = companyId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("company_id", String.valueOf(companyId));
        return map;
    }
}
