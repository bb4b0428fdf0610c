/*
 * Supplies the callbacks a SplitRequestManager uses to page through the user listing.
 * parseResponse turns each page into User models, shouldContinue decides whether another page is
 * requested, and shouldRetry limits retries after failures. onComplete hands the item list to the
 * caller's ListingListener. The failure counter is shared state owned by UserApi.fetchUserListing
 * and is reset on each page that reaches shouldContinue.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.params.company.CompanyKeyHashesRequest;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.utils.SplitRequestManager;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.user.User;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

class UserListingHandler implements SplitRequestManager.SplitRequestHandler
{

    final UserApi owner;
    final AtomicInteger counter;
    final ApiRequestTask.OnErrorListener errorListener;
    final long currentUserId;
    final UserApi.ListingListener listener;
    final CompanyKeyHashesRequest listingRequest;

    UserListingHandler(UserApi owner, AtomicInteger counter, ApiRequestTask.OnErrorListener errorListener,
                       UserApi.ListingListener listener, CompanyKeyHashesRequest listingRequest, long currentUserId)
    {
        this.owner = owner;
        this.counter = counter;
        this.errorListener = errorListener;
        this.listener = listener;
        this.listingRequest = listingRequest;
        this.currentUserId = currentUserId;
    }

    /**
     * Each failure increments the shared counter first. Starting from 0, the first and second
     * failures return true, and the third reaches 3, sends the error to errorListener and returns
     * false.
     */
    @Override
    public boolean shouldRetry(ApiError error)
    {
        // gives up after the third consecutive failure
        if (counter.incrementAndGet() >= 3)
        {
            errorListener.onError(error);
            return false;
        }
        return true;
    }

    @Override
    public void onComplete(List<ChangeableBaseModel> items)
    {
        // The double cast through List<?> lets the list be handed over as List<User>;
        // parseResponse only ever adds User objects.
        listener.onListing((List<User>) (List<?>) items);
    }

    @Override
    public boolean shouldContinue(ServerJsonObject jso)
    {
        JSONArray userArray = jso.optJSONArray("users");
        // Runs before the array check, so any response that reaches here clears the retry count,
        // even one without users.
        counter.set(0);
        // With a limit of 100, a page of 100 users asks for another page and a page of 60 stops. A
        // missing users array also stops.
        if (userArray != null)
        {
            // a full page means further users may follow
            return userArray.length() >= listingRequest.getLimit();
        }
        return false;
    }

    @Override
    public void onError(ApiError error, List<ChangeableBaseModel> items)
    {

    }

    @Override
    public List<ChangeableBaseModel> parseResponse(ServerJsonObject jso)
    {

        // Returns null, not an empty list, when the users array is missing.
        ServerJsonArray ja = jso.optJSONArray("users");

        if (ja != null)
        {
            List<ChangeableBaseModel> users = new ArrayList<>(ja.length());
            ServerJsonObject userJson;
            ChangeableBaseModel<User> user;
            for (int i = 0; i < ja.length(); i++)
            {
                userJson = ja.optJSONObject(i);
                if (userJson != null)
                {
                    user = new User(userJson);

                    // The current user's own entry is dropped, so a page of 100 may yield 99
                    // users. shouldContinue counts the raw array, so this does not end paging
                    // early.
                    if (user.getId() != currentUserId)
                    {
                        users.add(user);
                    }
                }
            }
            return users;
        }

        return null;

    }
}
