/*
 * Asks the user API to list users for a company key-hash request with the given id and number, and
 * hands the result to the listener or, on failure, notifies it before the shared API error
 * handling runs.
 */
package de.weldetia.stashcat.actions;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.callbacks.ListingListeners;
import de.weldetia.stashcat_api.params.company.CompanyKeyHashesRequest;

public abstract class ListingRequests extends ApiAccessor {

    public static void requestListing(CompanyKeyHashesRequest request, long id, int number, ListingListeners.ListingListener callback) {
        if (request == null || callback == null) {
            return;
        }
        getApi().getUserApi().listUsers(request, id, number, callback::onSuccess, error -> {
            callback.onError();
            ComponentUtils.handleApiError(error);
        });
    }
}
