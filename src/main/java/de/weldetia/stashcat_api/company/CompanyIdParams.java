/*
 * Adds one company id to the parameters the base class builds, so a request aimed at a single
 * company carries it as "company_id".
 */
package de.weldetia.stashcat_api.company;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class CompanyIdParams extends RequestParams {
    private final long companyId;

    public CompanyIdParams(long companyId) {
        this.companyId = companyId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // The long is sent as decimal text, e.g. 42 becomes "42".
        params.put("company_id", companyId + "");
        return params;
    }
}
