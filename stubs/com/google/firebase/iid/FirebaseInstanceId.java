// Stand-in for Firebase's FirebaseInstanceId: the push service is not rebuilt, but the token is handed out as an installed instance does: made once (random) per install, kept in the app's shared preferences, the same until deleteInstanceId.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken(String senderId, String scope) throws IOException {
        String token = store().getString(TOKEN, null);
        if (token == null) {
            // A local random value of 32 hex digits; no server is asked, so no IOException is
            // thrown.
            token = UUID.randomUUID().toString().replace("-", "");
            store().edit().putString(TOKEN, token).commit();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        store().edit().remove(TOKEN).commit();
    }

    /** The instance's data stays with the installed app, as the service's own instance id does. */
    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }
}
