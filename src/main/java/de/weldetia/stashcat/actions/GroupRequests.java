package de.weldetia.stashcat.actions;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.callbacks.GroupListeners;
import de.weldetia.stashcat_api.request.group.CompanyTypeRequest;
import de.weldetia.stashcat_api.request.group.GroupInfoRequest;

/**
 * Static wrappers over the group API; a null request or callback makes a call return without
 * contacting the API or calling back.
 */
public abstract class GroupRequests extends ApiAccessor {

    /**
     * Methode, um Informationen für mehrere Gruppen zu bekommen.
     *
     * @param request {@link GroupInfoRequest} Antrag mit den nötigen Daten
     * @param callback {@link GroupListeners.GroupsInfoListener} erhält die angefragten Gruppen oder den Fehler
     */
    public static void requestGroupsInfo(GroupInfoRequest request, GroupListeners.GroupsInfoListener callback) {
        if (request == null || callback == null) {
            return;
        }
        // On failure the callback hears onError first, then the error goes to the shared API error
        // handler.
        getApi().getGroupService().getGroupInfo(request, callback::onSuccess, error -> {
            callback.onError();
            ComponentUtils.handleApiError(error);
        });
    }

    /**
     * Fetches company groups for the given type; the listener gets the result or onError.
     */
    public static void requestCompanyGroups(final CompanyTypeRequest companyTypeRequest, GroupListeners.GetCompanyGroupsListener callback) {
        if (companyTypeRequest == null || callback == null) {
            return;
        }
        getApi().getGroupService().getCompanyGroups(companyTypeRequest, callback::onSuccess, error -> {
            callback.onError();
            ComponentUtils.handleApiError(error);
        });
    }

}
