package de.weldetia.stashcat.globals;

import g.K;
import g.O;
import g.R;
import g.c_2;
import g.i_2;

import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.List;

/**
 * Always adds basic credentials, even when the request already carried them, so a server that
 * keeps rejecting them gets the same request again.
 */
final class BasicProxyAuthenticator implements c_2 {

    final String logTag;
    final String proxyUser;
    final String proxyPassword;

    BasicProxyAuthenticator(String logTag, String proxyUser, String proxyPassword) {
        this.logTag = logTag;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    @Override
    public K a(R route, O response) {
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
