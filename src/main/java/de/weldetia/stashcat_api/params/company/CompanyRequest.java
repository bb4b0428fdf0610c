/*
 * Adds one company id to the base parameters as the decimal string "company_id"; for example, 7 is
 * sent as "7". No other fields are added.
 */
package de.weldetia.stashcat_api.params.company;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/** Request with a company id
 */
public class CompanyRequest extends RequestParams{

    private long companyId;

    public CompanyRequest(long companyId) {
        super();
        this.companyId = companyId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("company_id", String.valueOf(companyId));
        return map;
    }
}
