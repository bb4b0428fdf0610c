/*
 * Answers a 401 or 407 with a retried request that carries Basic credentials, but first checks the
 * rejected request for a Proxy-Authorization or Authorization header. If either is present it
 * returns null, which makes OkHttp stop retrying and hand the failed response to the caller, so
 * wrong credentials are tried only once.
 */
package de.weldetia.stashcat.globals;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.Authenticator;
import okhttp3.Challenge;

import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.List;

final class CheckedProxyAuthenticator implements Authenticator {

    final String logTag;
    final String proxyUser;
    final String proxyPassword;

    CheckedProxyAuthenticator(String logTag, String proxyUser, String proxyPassword) {
        this.logTag = logTag;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        // give up if the request already carried credentials
        if (response.request().header("Proxy-Authorization") != null || response.request().header("Authorization") != null)
            return null;
        Request request = response.request();
        // Did the proxy ask for authentication (407)?
        boolean isProxy = response.code() == 407;

        // Logging comes after the early return, so a second rejection of an already authenticated
        // request is not logged.
        StashLogger.debug(logTag,
                "-------------- Proxy Authenticator ------------\nResponse code: %d\nResponse message: %s\nResponse headers: %s",
                response.code(), response.message(), response.headers().toString());

        List<Challenge> challenges = response.challenges();

        for (Challenge challenge : challenges) {
            StashLogger.debug(logTag, "Challenge [ %d ] : %s", challenges.indexOf(challenge), challenge.toString());
        }

        String credential = okhttp3.Credentials.basic(proxyUser, proxyPassword);
        // a 407 response needs the Proxy-Authorization header, others the Authorization header
        String headerName = isProxy ? "Proxy-Authorization" : "Authorization";
        // Example: a first 407 has no header, gets Proxy-Authorization and is retried; a second
        // 407 finds that header and gets null.
        Request.Builder requestBuilder = request.newBuilder().header(headerName, credential);

        return requestBuilder.build();
    }

}
