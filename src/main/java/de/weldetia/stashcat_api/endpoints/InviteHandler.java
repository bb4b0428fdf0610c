/*
 * Signals a new invite to the connection's invite listener; the payload is only logged and never
 * passed on, and nothing happens without a listener.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONObject;

class InviteHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  InviteHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.inviteListener == null) {
      return;
    }
    // args[0] must be a JSONObject here, or the cast throws.
    StashLogger.debug("Socket-recive-invite", ((JSONObject)args[0]).toString());
    this.connection.inviteListener.onInvite();
  }
}
