// Stand-in for Firebase's FirebaseInstanceId: there is no Firebase service to issue or delete tokens, so both calls fail as they do without Play services (a = getToken, d = deleteInstanceId).
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** getToken(senderId, scope) */
    public String a(String senderId, String scope) throws IOException {
        throw new IOException(SERVICE_NOT_AVAILABLE);
    }

    /** deleteInstanceId */
    public void d() throws IOException {
        throw new IOException(SERVICE_NOT_AVAILABLE);
    }
}
