/*
 * Extracts the encrypted private key from a socket event's nested payload object and hands it,
 * with the device id, to the owner's key-sync payload listener.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class DeviceKeyHandler implements Emitter.Listener {

    final SocketConnection owner;

    DeviceKeyHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        JSONObject jObj = (JSONObject) args[0];
        String device_id = jObj.optString("device_id");
        JSONObject payload = jObj.optJSONObject("payload");
        // Starts empty so a missing payload object still yields a non-null key string for the
        // listener.
        String encrypted_private_key = "";
        if(payload != null) {
            encrypted_private_key = payload.optString("encrypted_private_key");
        }
        jObj.optLong("timestamp");
        if(owner.keySyncPayloadListener != null) {
            owner.keySyncPayloadListener.onKeySyncPayload(device_id, encrypted_private_key);
        }
    }
}
