/*
 * Reacts to a refreshed Firebase push token by logging the event and asking ComponentUtils to
 * enable the push service once it is ready; the new token itself is not read here.
 */
package de.weldetia.stashcat.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

import de.weldetia.stashcat.files.ComponentUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        StashLogger.info(TAG, "[PUSH] onTokenRefresh");
        sendRegistrationToServer();
    }

    private void sendRegistrationToServer() {
        ComponentUtils.enablePushServiceIfReady();
    }

}
