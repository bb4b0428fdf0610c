/*
 * Pages through a group's member list for a split request manager. Each response page is parsed
 * into User objects, and a full page means another page may follow. Failures are retried up to a
 * limit, and the gathered list is finally handed to the members listener. The retry counter is
 * shared with the GroupService call that created this handler and is reset after each parsed page,
 * so it counts only consecutive failures.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.utils.SplitRequestManager;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.request.group.GroupSearchRequest;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class GroupMembersSplitHandler implements SplitRequestManager.SplitRequestHandler {
    final GroupService groupService;
    final AtomicInteger retryCount;
    final ApiRequestTask.OnErrorListener errorListener;
    final GroupService.OnGroupMembers membersListener;
    final GroupSearchRequest request;

    GroupMembersSplitHandler(GroupService groupService, AtomicInteger retryCount, ApiRequestTask.OnErrorListener errorListener, GroupService.OnGroupMembers membersListener, GroupSearchRequest request) {
        this.groupService = groupService;
        this.retryCount = retryCount;
        this.errorListener = errorListener;
        this.membersListener = membersListener;
        this.request = request;
    }

    @Override
    public boolean shouldRetry(ApiError apiError) {
        int retry = retryCount.incrementAndGet();

        if (apiError.getCode() == 404) {
            errorListener.onError(apiError);
            return false;
        }

        if (retry >= 3) {
            // nur nach 3 Versuchen
            errorListener.onError(apiError);
            return false;
        }
        return true;
    }

    @Override
    public void onComplete(List<ChangeableBaseModel> allParsedList) {
        // The raw cast relies on parseResponse adding only User objects to each page list.
        membersListener.onMembers((List) allParsedList);
    }

    @Override
    public boolean shouldContinue(ServerJsonObject response) {
        JSONArray jsonArray = response.optJSONArray("members");
        // Any parsed response clears the failure count, so the next page gets three fresh
        // attempts.
        retryCount.set(0);

		if (jsonArray != null) {
			// eine volle Seite bedeutet, dass weitere Mitglieder folgen koennen
			return jsonArray.length() >= request.getLimit();
		}

		return false;
    }

    @Override
    public void onError(ApiError apiError, List<ChangeableBaseModel> allParsedList) {

    }

    @Override
    public List<ChangeableBaseModel> parseResponse(ServerJsonObject response) {
        ServerJsonArray members = response.optJSONArray("members");
        if (members != null) {
            List<ChangeableBaseModel> memberList = new ArrayList<>(members.length());
            for (int i = 0; i < members.length(); i++) {
                ServerJsonObject userInfoJson = members.optJSONObject(i);
                if (userInfoJson != null) {
                    memberList.add(new User(userInfoJson));
                }
            }
            return memberList;
        }
        // Without a members array this returns null rather than an empty list; array entries that
        // are not objects are skipped above.
        return null;
    }


}
