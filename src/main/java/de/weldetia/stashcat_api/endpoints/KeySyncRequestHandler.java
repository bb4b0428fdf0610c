/*
 * Unpacks a key sync request into device, IP address, location, timestamp and a worm string, and
 * forwards them to the connection's key sync request listener if one is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.model.socket.KeySyncRequestLocation;

import org.json.JSONObject;

class KeySyncRequestHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  KeySyncRequestHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    JSONObject json = (JSONObject)args[0];
    // A null first argument ends the call here, and a non-JSONObject argument has already thrown
    // at the cast above; the payload is parsed before the listener is checked.
    if (json == null) {
      return;
    }
    // Missing device and IP fields become "unknown", and a missing timestamp becomes -1.
    String deviceId = json.optString("device_id", "unknown");
    String ipAddress = json.optString("ip_address", "unknown");
    long timestamp = json.optLong("timestamp", -1L);
    KeySyncRequestLocation location = new KeySyncRequestLocation(json.optJSONObject("location"));
    String worm = json.optString("worm", "");
    if (this.connection.keySyncRequestListener != null) {
      this.connection.keySyncRequestListener.onKeySyncRequest(deviceId, ipAddress, location, timestamp, worm);
    }
  }
}
