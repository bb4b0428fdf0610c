package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class MemberIdsRequest extends RequestParams {

    private long[] memberIds;

    public MemberIdsRequest(long... memberIds) {
        this.memberIds = memberIds;
    }

    private i.c.a_2 buildMemberArray() {
        i.c.a_2 memberIdArray = new i.c.a_2();
        for (long id : memberIds)
            memberIdArray.a(id);
        return memberIdArray;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();

        ret.put("members", buildMemberArray().toString().replace("\n", ""));
        return ret;
    }
}
