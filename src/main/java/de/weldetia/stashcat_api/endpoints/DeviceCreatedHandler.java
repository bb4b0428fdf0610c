/*
 * Turns a socket event carrying a JSON object into a key-sync-abort callback on the owner, passing
 * the device id and timestamp.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class DeviceCreatedHandler implements Emitter.Listener {

    final SocketConnection owner;

    DeviceCreatedHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        JSONObject jObj = (JSONObject) args[0];
        // A null first argument fires nothing; absent fields fall back to "unknown" and -1, so the
        // listener still fires for partial payloads.
        if(jObj != null) {
            String device_id = jObj.optString("device_id", "unknown");
            long timestamp = jObj.optLong("timestamp", -1L);
            if(owner.keySyncAbortListener != null) {
                owner.keySyncAbortListener.onKeySyncAbort(device_id, timestamp);
            }
        }
    }
}
