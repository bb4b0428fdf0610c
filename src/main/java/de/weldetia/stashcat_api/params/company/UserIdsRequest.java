/*
 * Sends a list of user ids as a single "user_ids" form field whose value is a JSON array string.
 */
package de.weldetia.stashcat_api.params.company;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class UserIdsRequest extends RequestParams {
    private final long[] userIds;

    public UserIdsRequest(long[] userIds) {
        this.userIds = userIds;
    }

    /**
     * Encodes the ids as JSON array text in their given order. For example, {3, 7} becomes "[3,7]"
     * and an empty array becomes "[]".
     */
    private String toIdList(long[] userIds) {
        org.json.JSONArray userIdsArray = new org.json.JSONArray();
        for (long userId : userIds) {
            userIdsArray.put(userId);
        }
        return userIdsArray.toString();
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("user_ids", toIdList(userIds));
        return map;
    }
}
