package de.weldetia.stashcat_api.params.company;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Request with a company, a role, an expiry and an optional count
 */
public class CompanyRoleInviteRequest extends RequestParams {
    /** Id of the company  */
    private long companyId;
    /** The id of the role */
    private long roleId;
    /** Expiry time */
    private long expiry;
    /** Optional count, only sent when set */
    private String count;

    /**
     * Expiry is sent as the given long; count is passed through as a string and omitted when null.
     */
    public CompanyRoleInviteRequest(long companyId, long roleId, long expiry, String count) {
        this.companyId = companyId;
        this.roleId = roleId;
        this.expiry = expiry;
        this.count = count;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("company_id", String.valueOf(companyId));
        map.put("role_id", String.valueOf(roleId));
        map.put("expiry", String.valueOf(expiry));
        if (count != null) {
            map.put("count", count);
        }
        return map;
    }
}
