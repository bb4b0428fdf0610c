/*
 * Forwards the raw arguments of a failed socket reconnect to the connection's reconnect failed
 * listener, if one is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class ReconnectFailedHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  ReconnectFailedHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.reconnectFailedListener != null) {
      this.connection.reconnectFailedListener.onReconnectFailed(args);
    }
  }
}
