/*
 * Reads whose key is asked for and who asks for it from a key request payload, and passes both ids
 * to the connection's key request listener.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import org.json.JSONObject;

class KeyRequestHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  KeyRequestHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.keyRequestListener == null) {
      return;
    }
    // The first argument must already be a JSONObject; any other type throws ClassCastException.
    JSONObject json = (JSONObject)args[0];
    // Either id is -1 when its field is missing.
    long userId = json.optLong("user_id", -1L);
    long askingUserId = json.optLong("asking_user", -1L);
    this.connection.keyRequestListener.onKeyRequest(userId, askingUserId);
  }
}
