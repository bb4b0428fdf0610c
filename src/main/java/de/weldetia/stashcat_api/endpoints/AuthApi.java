/*
 * Wraps the authentication endpoints. Each method appends a path to the base URL, enqueues the
 * params on the shared TaskManager with a listenerModel, and converts the JSON response for a
 * callback interface. Login is split by parameter type: LoginParams expects user info and a client
 * key, and EmailAuthParams expects an OAuth address. oauthLogin exchanges a code params object for
 * the same user info and client key. Missing user info is turned into an ApiError on the error
 * listener. The trusted-domains call uses a fixed absolute address instead of the base URL and
 * sends no params.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.certificates.CertificateUtils;
import de.weldetia.stashcat_api.params.auth.BaseAuthParams;
import de.weldetia.stashcat_api.params.auth.EmailAuthParams;
import de.weldetia.stashcat_api.params.auth.EmailDomainParams;
import de.weldetia.stashcat_api.params.auth.EmailOnlyParams;
import de.weldetia.stashcat_api.params.auth.GuestAuthParams;
import de.weldetia.stashcat_api.params.auth.LoginParams;
import de.weldetia.stashcat_api.params.auth.NoFieldParams;
import de.weldetia.stashcat_api.params.auth.OAuthCodeParams;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.auth.AuthMethod;
import de.weldetia.stashcat_api.model.auth.DomainCertificate;
import de.weldetia.stashcat_api.model.auth.UserInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stellt Methoden für den Zugriff auf API-Endpunkte unter
 * /auth/* bereit.
 */
public class AuthApi
{
    private final TaskManager client;
    private final String baseUrl;

    protected AuthApi(TaskManager apiClient, String apiUrl)
    {
        client = apiClient;
        if (apiUrl == null || apiUrl.isEmpty())
        {
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        }
        baseUrl = apiUrl;
    }


    public void getLoginMethods(final EmailDomainParams params, final LoginMethodsListener listener,
                                final ApiRequestTask.OnErrorListener errorListener)
    {
        final String url = baseUrl + "/auth/method";
        client.enqueue(url, params, new ApiRequestTask.listenerModel((apiResponse) -> {
            // Each entry is read as a string, defaulting to empty, and mapped through
            // AuthMethod.findByKey. The collection keeps the response order and has one element
            // per array entry.
            final ServerJsonArray array = apiResponse.optJSONArray("methods");
            final Collection<AuthMethod> methods = new ArrayList<>(array.length());


            for (int i = 0; i < array.length(); i++)
            {
                methods.add(AuthMethod.findByKey(array.optString(i, "")));
            }

            listener.onMethods(methods);

        }, errorListener));
    }

    public interface LoginMethodsListener
    {
        void onMethods(Collection<AuthMethod> methods);
    }


    /**
     * The listener subtype required depends on params, because the lambda casts it: LoginParams
     * needs a DefaultLoginListener and EmailAuthParams an OAuthLoginListener. For any other
     * BaseAuthParams subtype the response is ignored and no callback fires.
     */
    public void login(final BaseAuthParams params, final LoginListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        final String url = baseUrl + "/auth/login";
        client.enqueue(url, params, new ApiRequestTask.listenerModel((apiResponse) -> {
            if (params instanceof LoginParams)
            {
                final ServerJsonObject info = apiResponse.optJSONObject("userinfo");

                if (info != null)
                {
                    ((DefaultLoginListener) listener).onLogin(new UserInfo(info), apiResponse.getString("client_key"));
                }
                else
                {
                    // A response without userinfo is reported through the error listener with the
                    // request URL, so the caller still gets a callback instead of silence.
                    final ApiError error = new ApiError("JsonObject for userinfo was null", url);
                    errorListener.onError(error);
                }
            }
            else if (params instanceof EmailAuthParams)
            {
                // The oauth value is handed to onOAuth unchanged, and no user info or client key
                // is read on this path.
                final String oauthUrl = apiResponse.getString("oauth");
                ((OAuthLoginListener) listener).onOAuth(oauthUrl);
            }

        }, errorListener));
    }

    public interface LoginListener
    {
    }

    public interface DefaultLoginListener extends LoginListener
    {
        void onLogin(UserInfo userInfo, String response);
    }

    public interface OAuthLoginListener extends LoginListener
    {
        void onOAuth(String url);
    }


    /**
     * Takes a LoginListener but casts it to DefaultLoginListener on success, so callers must pass
     * that subtype. Success and missing-userinfo handling mirror the LoginParams branch of login.
     */
    public void oauthLogin(final OAuthCodeParams params, final LoginListener listener,
                           final ApiRequestTask.OnErrorListener errorListener)
    {
        final String url = baseUrl + "/auth/oauth";

        client.enqueue(url, params, new ApiRequestTask.listenerModel((apiResponse) -> {

            final ServerJsonObject info = apiResponse.optJSONObject("userinfo");

            if (info != null)
            {
                ((DefaultLoginListener) listener).onLogin(new UserInfo(info), apiResponse.getString("client_key"));
            }
            else
            {
                final ApiError error = new ApiError("JsonObject for userinfo was null", url);
                errorListener.onError(error);
            }

        }, errorListener));
    }


    public void logout(final NoFieldParams params, final LogoutListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/auth/logout", params, new ApiRequestTask.listenerModel((apiResponse) ->
                listener.onLogout(apiResponse.getBoolean("success")), errorListener));
    }

    public interface LogoutListener
    {
        void onLogout(boolean response);
    }


    /**
     * Sends the guest params to the check endpoint and reports only the boolean success field.
     */
    @SuppressWarnings("unused")
    public void checkAuth(final GuestAuthParams params, final CheckListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/auth/check", params, new ApiRequestTask.listenerModel((apiResponse) ->
                listener.onCheck(apiResponse.getBoolean("success")), errorListener));
    }

    public interface CheckListener
    {
        void onCheck(boolean response);
    }

    public void getTrustedDomains(final TrustedDomainsListener listener, final ApiRequestTask.OnErrorListener errorListener)
    {
        // A fixed absolute address is used rather than baseUrl, so this call ignores the server
        // the instance was built with.
        final String url = "https://api.chat-service.example/auth/trusted_domains";
        // Sends null instead of a RequestParams object. The domains array is converted by
        // CertificateUtils into DomainCertificate entries.
        client.enqueue(url, null, new ApiRequestTask.listenerModel((apiResponse) -> {
            final ArrayList<DomainCertificate> domains =
                    CertificateUtils.parseTrustedDomains(apiResponse.optJSONArray("domains"));

            listener.onDomains(domains);

        }, errorListener));
    }

    public interface TrustedDomainsListener
    {
        void onDomains(ArrayList<DomainCertificate> domains);
    }


    public void resetPassword(final EmailOnlyParams params, final PasswordResetListener listener,
                              final ApiRequestTask.OnErrorListener errorListener)
    {
        // Reports only the boolean success field of the response.
        client.enqueue(baseUrl + "/auth/reset_password", params, new ApiRequestTask.listenerModel((apiResponse) ->
                listener.onReset(apiResponse.getBoolean("success")), errorListener));
    }

    public interface PasswordResetListener
    {
        void onReset(boolean response);
    }

}
