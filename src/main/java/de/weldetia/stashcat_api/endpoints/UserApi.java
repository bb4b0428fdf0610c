/*
 * Wraps the user endpoints: single and bulk user lookups, the caller's own profile, the paged user
 * listing, roles and registration links. Every method except the listing enqueues one request on
 * the shared TaskManager and converts the JSON answer for a callback interface, reporting a
 * missing top-level field as an ApiError. For the listing, listUsers adjusts the offset and hands
 * paging to a SplitRequestManager driven by a UserListingHandler. That handler parses each page,
 * decides whether to fetch more, and counts failures in an AtomicInteger that fetchUserListing
 * creates per listing. Role and link lists skip entries that fail to parse instead of failing the
 * whole call.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.params.RequestParams;
import de.weldetia.stashcat_api.params.company.CompanyInfoRequest;
import de.weldetia.stashcat_api.params.company.CompanyKeyHashesRequest;
import de.weldetia.stashcat_api.params.company.CompanyRequest;
import de.weldetia.stashcat_api.params.company.CompanyRoleInviteRequest;
import de.weldetia.stashcat_api.params.company.LinkRequest;
import de.weldetia.stashcat_api.params.company.UserIdsRequest;
import de.weldetia.stashcat_api.params.company.UserRequest;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.utils.SplitRequestManager;
import de.weldetia.stashcat_api.model.auth.UserInfo;
import de.weldetia.stashcat_api.model.user.RegistrationToken;
import de.weldetia.stashcat_api.model.user.Role;
import de.weldetia.stashcat_api.model.user.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stellt Methoden für den Zugriff auf API-Endpunkte unter
 * /users/* bereit.
 */
public class UserApi
{

    private final TaskManager client;
    private final String baseUrl;


    /**
     * Package-private, so instances can only be created inside the endpoints package. A null or
     * empty URL throws IllegalStateException.
     */
    UserApi(TaskManager apiClient, String url)
    {
        client = apiClient;

        if (url == null || url.isEmpty())
        {
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        }
        baseUrl = url;
    }


    public void listUsers(final CompanyKeyHashesRequest params, final long ownId, int desiredPageSize,
                          final ListingListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        // With a limit set, an offset of -1 is changed to 0 before the first request; without a
        // limit, the offset is left as it is. The caller's params object itself is modified.
        if (params.hasLimit() && params.getOffset() == -1)
        {
            params.setOffset(0);
        }
        fetchUserListing(params, ownId, desiredPageSize, listener, errorListener);
    }

    /**
     * desiredPageSize arrives here as itemCount and is passed to the SplitRequestManager
     * constructor. The same params object goes to the manager and to the handler, which reads its
     * limit to decide whether another page follows.
     */
    private void fetchUserListing(CompanyKeyHashesRequest params, long ownId, int itemCount,
                                  ListingListener listener, ApiRequestTask.OnErrorListener errorListener)
    {
        final SplitRequestManager listingManager = new SplitRequestManager(itemCount);

        // Created fresh for each listing so failures of one listing do not count against another.
        // The handler increments it on each failure and resets it on each page it inspects.
        final AtomicInteger failCount = new AtomicInteger(0);

        listingManager.start(client, baseUrl + "/users/listing", params, new UserListingHandler(this, failCount,
            errorListener, listener, params, ownId));
    }

    public interface ListingListener
    {
        void onListing(List<User> users);
    }


    public void getUserInfo(UserRequest params, final InfoListener listener,
                            final ApiRequestTask.OnErrorListener errorListener)
    {
        final String url = baseUrl + "/users/info";
        client.enqueue(url, params, new ApiRequestTask.listenerModel((apiResponse) -> {

            ServerJsonObject userInfo = apiResponse.optJSONObject("user");
            if (userInfo != null)
            {
                // The public key is taken from the same user object with User.extractPublicKey and
                // passed alongside the UserInfo.
                listener.onInfo(new UserInfo(userInfo), User.extractPublicKey(userInfo));
            }
            else
            {
                final ApiError error = new ApiError("JsonObject for userinfo was null", url);
                errorListener.onError(error);
            }
        }, errorListener));
    }


    public void getUserInfos(UserIdsRequest params, final InformationListener listener,
                             final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/users/infos", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            ServerJsonArray json = apiResponse.optJSONArray("users");

            // A missing users array is reported as an error and the listener is not called.
            if (json == null)
            {
                errorListener.onError(new ApiError("JsonArray for userinfos was null", baseUrl + "/users/infos"));
                return;
            }

            ArrayList<User> result = new ArrayList<>(json.length());

            // Maps user id to public key only for users whose extracted key is non-empty, so it
            // can hold fewer entries than the list. A repeated id keeps the last key seen.
            HashMap<Long, String> keys = new HashMap<>();

            for (int i = 0; i < json.length(); i++)
            {
                ServerJsonObject objectJson = json.optJSONObject(i);

                // Non-object entries are skipped, e.g. four entries with one null give three
                // users.
                if (objectJson != null)
                {
                    final User user = new User(objectJson);
                    result.add(user);
                    String publicKey = User.extractPublicKey(objectJson);
                    if (!publicKey.isEmpty())
                    {
                        keys.put(user.getId(), publicKey);
                    }
                }
            }

            listener.onInfos(result, keys);

        }, errorListener));
    }

    public interface InformationListener
    {
        void onInfos(ArrayList<User> users, Map<Long, String> keys);
    }

    public void getOwnUserInfo(final InfoListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        final RequestParams params = new RequestParams();

        final String url = baseUrl + "/users/me";

        // Posts an empty RequestParams and handles the answer exactly like getUserInfo, including
        // the error for a missing user object.
        this.client.enqueue(url, params, new ApiRequestTask.listenerModel((apiResponse) -> {

            ServerJsonObject json = apiResponse.optJSONObject("user");

            if (json != null)
            {
                listener.onInfo(new UserInfo(json), User.extractPublicKey(json));
            }
            else
            {
                final ApiError error = new ApiError("JsonObject for userinfo was null", url);
                errorListener.onError(error);
            }
        }, errorListener));
    }

    public void createRegisterLink(CompanyRoleInviteRequest params, final CreateRegisterLinkListener listener,
                                   final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/users/create_register_link", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            JSONObject info = apiResponse.optJSONObject("link");


            if (info != null)
            {
                // A link object without a key yields the four-character string "null", not a Java
                // null.
                listener.onCreated(info.optString("key", "null"));
            }
            else
            {
                errorListener.onError(
                    new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.",
                        baseUrl + "/users/info")
                );
            }
        }, errorListener));

    }


    public interface CreateRegisterLinkListener
    {

        void onCreated(String key);
    }


    public void getAvailableRoles(final CompanyRequest params, final AvailableRolesListener listener,
                                  final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/users/available_roles", params, new ApiRequestTask.listenerModel((apiResponse) -> {
            
            ArrayList<Role> roles = new ArrayList<>();

            JSONArray rolesArray = apiResponse.optJSONArray("roles");
            
            // A missing roles array goes to the error listener when one was given, and onRoles is
            // not called.
            if (rolesArray != null)
            {
                roles.ensureCapacity(rolesArray.length());
                
                for (int i = 0; i < rolesArray.length(); i++)
                {
                    // An entry that is not a JSON object makes getJSONObject throw. The exception
                    // is printed and the entry skipped, so five entries with one bad one yield
                    // four roles.
                    try
                    {
                        Role role = new Role(rolesArray.getJSONObject(i));
                        roles.add(role);
                    }
                    catch (JSONException ignored)
                    {
                        ignored.printStackTrace();
                    }

                }
                listener.onRoles(roles);
            }
            else
            {
                if (errorListener != null)
                {
                    errorListener.onError(
                        new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.",
                            baseUrl + "/users/info")
                    );
                }
            }
        }, errorListener));

    }


    public interface AvailableRolesListener
    {

        void onRoles(List<Role> roles);
    }


    public void listRegisterLinks(final CompanyInfoRequest params, final ListRegisterLinkListener listener,
                                  final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/users/list_register_link", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            JSONArray linksArray = apiResponse.optJSONArray("links");

            // Same handling as for roles: unparseable entries are printed and skipped, and a
            // missing links array goes to the error listener if one was given.
            if (linksArray != null)
            {

                List<RegistrationToken> links = new ArrayList<>(linksArray.length());

                for (int i = 0; i < linksArray.length(); i++)
                {


                    try
                    {
                        JSONObject linkObject = linksArray.getJSONObject(i);

                        links.add(new RegistrationToken(linkObject));

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                listener.onLinks(links);
            }
            else
            {
                if (errorListener != null)
                {
                    errorListener.onError(
                        new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.",
                            baseUrl + "/users/info")
                    );
                }
            }


        }, errorListener));

    }


    public interface ListRegisterLinkListener
    {

        void onLinks(List<RegistrationToken> links);
    }


    public void deleteRegisterLink(final LinkRequest params, final DeleteRegisterLinkListener listener,
                                   final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/users/delete_register_link", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            JSONObject linkObject = apiResponse.optJSONObject("link");

            if (linkObject != null)
            {
                // The id of the removed link comes from the deleted field, and -1 is passed when
                // that field is absent.
                long linkId = linkObject.optLong("deleted", -1L);

                listener.onDeleted(linkId);
            }
            else
            {
                if (errorListener != null)
                {
                    errorListener.onError(
                        new ApiError(ErrorCode.JSON_ERROR, "JSON-Fehler", "Beim Verarbeiten der Daten ist ein unerwarteter Fehler aufgetreten.",
                            baseUrl + "/users/info")
                    );
                }
            }


        }, errorListener));

    }


    public interface DeleteRegisterLinkListener
    {

        void onDeleted(long linkId);
    }


    /**
     * Shared by getUserInfo and getOwnUserInfo. publicKey is whatever User.extractPublicKey
     * returns for the user object.
     */
    public interface InfoListener
    {
        void onInfo(UserInfo response, String publicKey);
    }

}
