/*
 * Bundles a group id, company id and group name into parameters for a group lookup, adding all
 * three every time.
 */
package de.weldetia.stashcat_api.request.group;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class GroupInfoRequest extends RequestParams {

    private long groupId;
    private long companyId;
    private String groupName;

    public GroupInfoRequest(long groupId, long companyId, String groupName) {
        this.groupId = groupId;
        this.companyId = companyId;
        this.groupName = groupName;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("group_id", "" + groupId);
        map.put("company", "" + companyId);
        // The name goes in as given, while the two ids are rendered as decimal text.
        map.put("group_name", groupName);
        return map;
    }
}
