/*
 * Wraps three group endpoints of the server. Each method builds the full URL from the base URL
 * given at construction, queues the request on the shared TaskManager and turns the JSON reply
 * into Group or User models for a listener the caller supplies. Single-reply calls go through
 * enqueue with a response lambda, while the member list goes through a SplitRequestManager driven
 * by a GroupMembersSplitHandler. A reply that lacks the expected field is reported to the error
 * listener as a JSON_ERROR carrying the endpoint URL.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.utils.SplitRequestManager;
import de.weldetia.stashcat_api.model.user.Group;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.request.group.CompanyTypeRequest;
import de.weldetia.stashcat_api.request.group.GroupInfoRequest;
import de.weldetia.stashcat_api.request.group.GroupSearchRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class GroupService {

    private final TaskManager connectionManager;
    private final String baseUrl;

    GroupService(TaskManager connectionManager, String baseUrl) {
        this.connectionManager = connectionManager;
        // A null or empty base URL is rejected here, so every method can append its path without
        // checking it.
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        }
        this.baseUrl = baseUrl;
    }


    //**********************************************************************************************
    //****************************************Group-API*****************************************
    //**********************************************************************************************

    /**
     * Returns group information
     *
     * @param groupInfoRequest  the request params
     * @param groupsListener    receives the found group information
     * @param errorListener     informs the receiver if an error occurs
     */
    public void getGroupInfo(final GroupInfoRequest groupInfoRequest,
                             final OnGroupsInfo groupsListener,
                             final ApiRequestTask.OnErrorListener errorListener) {

        connectionManager.enqueue(baseUrl + "/groups/info", groupInfoRequest, new ApiRequestTask.listenerModel(response -> {

            // This reply carries a single group as an object under "groups", not as an array as in
            // getCompanyGroups.
            ServerJsonObject groupJson = response.optJSONObject("groups");
            if (groupJson != null) {
                Group group = new Group(groupJson);
                groupsListener.onGroupInfo(group);
            } else {
                errorListener.onError(new ApiError(ErrorCode.JSON_ERROR,
                        "JSON-Fehler",
                        "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.",
                        baseUrl + "/groups/info"));
            }
        }, errorListener));
    }

    /**
     * Returns all current users in a group
     *
     * @param groupRequest  the request params
     * @param threads       passed on to the split request manager
     * @param listener      receives the group members
     * @param errorListener informs the receiver if an error occurs
     */
    public void getGroupMembers(final GroupSearchRequest groupRequest, int threads, OnGroupMembers listener, final ApiRequestTask.OnErrorListener errorListener) {
        // Each call gets its own manager and retry counter, so separate member requests never
        // share failure counts; the threads value is passed on unchanged.
        SplitRequestManager splitRequestManager = new SplitRequestManager(threads);
        // Versuche falls der Request fehlschlägt
        AtomicInteger retryCount = new AtomicInteger(0);

        // The same request object goes to the handler, which compares each page's size with the
        // request's limit to decide whether to fetch more.
        splitRequestManager.start(connectionManager, baseUrl + "/groups/list_members", groupRequest, new GroupMembersSplitHandler(this, retryCount, errorListener, listener, groupRequest));

    }


    /**
     * Lists the groups the server returns for a company type. A missing "groups" array becomes a
     * JSON_ERROR, while an empty array yields an empty list.
     */
    public void getCompanyGroups(final CompanyTypeRequest companyType,
                                 final OnGetCompanyGroups groupsListener,
                                 final ApiRequestTask.OnErrorListener errorListener) {

        connectionManager.enqueue(baseUrl + "/groups/get_company_groups", companyType, new ApiRequestTask.listenerModel(response -> {

            ServerJsonArray groupsJson = response.optJSONArray("groups");
            if (groupsJson != null) {
                List<Group> groups = new ArrayList<>(groupsJson.length());
                for (int i = 0; i < groupsJson.length(); i++) {
                    // Entries are passed to the Group constructor in server order, so the list
                    // keeps the order of the reply.
                    groups.add(new Group(groupsJson.optJSONObject(i)));
                }
                // A null groups listener is allowed and simply drops the result.
                if (groupsListener != null) {
                    groupsListener.onGroups(groups);
                }
            } else {
                errorListener.onError(new ApiError(ErrorCode.JSON_ERROR,
                        "JSON-Fehler",
                        "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.",
                        baseUrl + "/groups/get_company_groups"));
            }

        }, errorListener));
    }

    public interface OnGroupsInfo {
        void onGroupInfo(Group group);
    }

    /**
     * Receives the member pages of one getGroupMembers call combined into a single list.
     */
    public interface OnGroupMembers {
        void onMembers(List<User> members);
    }

    public interface OnGetCompanyGroups {
        void onGroups(List<Group> groups);
    }
}
