package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

import de.weldetia.stashcat_api.model.socket.KeySyncRequestLocation;

import i.c.d_2;

/**
 * Unpacks a key sync request into device, address, location, timestamp and worm for the listener.
 */
class KeySyncRequestHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  KeySyncRequestHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    d_2 json = (d_2)args[0];
    // A null payload is ignored; a payload of another type still throws at the cast.
    if (json == null) {
      return;
    }
    // Missing text fields default to "unknown", and a missing timestamp defaults to -1.
    String deviceId = json.a("device_id", "unknown");
    String ipAddress = json.a("ip_address", "unknown");
    long timestamp = json.a("timestamp", -1L);
    // The location is built whether or not a listener is set.
    KeySyncRequestLocation location = new KeySyncRequestLocation(json.r("location"));
    String worm = json.a("worm", "");
    if (this.connection.keySyncRequestListener != null) {
      this.connection.keySyncRequestListener.onKeySyncRequest(deviceId, ipAddress, location, timestamp, worm);
    }
  }
}
