package de.weldetia.stashcat.globals;

import g.K;
import g.O;
import g.R;
import g.c_2;
import g.i_2;

import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.List;

/**
 * Like BasicProxyAuthenticator but gives up after one attempt, which stops endless retries with
 * wrong credentials.
 */
final class CheckedProxyAuthenticator implements c_2 {

    final String logTag;
    final String proxyUser;
    final String proxyPassword;

    CheckedProxyAuthenticator(String logTag, String proxyUser, String proxyPassword) {
        this.logTag = logTag;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    @Override
    public K a(R route, O response) {
        // give up if the request already carried credentials
        if (response.a().a("Proxy-Authorization") != null || response.a().a("Authorization") != null)
            return null;
        K request = response.a();
        // Did the proxy ask for authentication (407)?
        boolean isProxy = response.b() == 407;

        StashLogger.debug(logTag,
                "-------------- Proxy Authenticator ------------\nResponse code: %d\nResponse message: %s\nResponse headers: %s",
                response.b(), response.d(), response.f().toString());

        List<i_2> challenges = response.j();

        for (i_2 challenge : challenges) {
            StashLogger.debug(logTag, "Challenge [ %d ] : %s", challenges.indexOf(challenge), challenge.toString());
        }

        // Builds the Basic credential string from user and password.
        String credential = g.s.a(proxyUser, proxyPassword);
        // a 407 response needs the Proxy-Authorization header, others the Authorization header
        String headerName = isProxy ? "Proxy-Authorization" : "Authorization";
        K.Builder requestBuilder = request.f().a(headerName, credential);

        return requestBuilder.a();
    }

}
