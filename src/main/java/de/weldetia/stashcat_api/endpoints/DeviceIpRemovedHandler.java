/*
 * Mirrors the IP-added handler but reports a disconnect, passing the device id and IP address from
 * the event's JSON payload to the owner's listener.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class DeviceIpRemovedHandler implements Emitter.Listener {

    final SocketConnection owner;

    DeviceIpRemovedHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        JSONObject jObj = (JSONObject) args[0];
        // Both fields default to an empty string when absent, so the listener never receives null.
        String device_id = jObj.optString("device_id");
        String ip_address = jObj.optString("ip_address");
        if(owner.deviceConnectionListener != null) {
            owner.deviceConnectionListener.onDeviceDisconnected(device_id, ip_address);
        }
    }
}
