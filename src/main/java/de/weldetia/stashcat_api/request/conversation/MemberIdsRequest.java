/*
 * Serializes a list of member ids as a JSON array string under the "members" key.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class MemberIdsRequest extends RequestParams {

    private long[] memberIds;

    public MemberIdsRequest(long... memberIds) {
        this.memberIds = memberIds;
    }

    private org.json.JSONArray buildMemberArray() {
        org.json.JSONArray memberIdArray = new org.json.JSONArray();
        // Ids keep their given order and duplicates are kept, so (3, 7) yields "[3,7]" and no ids
        // yield "[]".
        for (long id : memberIds)
            memberIdArray.put(id);
        return memberIdArray;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();

        // Any line breaks are stripped so the value stays on one line.
        ret.put("members", buildMemberArray().toString().replace("\n", ""));
        return ret;
    }
}
