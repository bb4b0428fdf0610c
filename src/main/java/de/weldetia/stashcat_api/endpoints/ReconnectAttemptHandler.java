/*
 * Forwards the raw arguments of a socket reconnect attempt to the connection's reconnect attempt
 * listener, if one is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class ReconnectAttemptHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  ReconnectAttemptHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.reconnectAttemptListener != null) {
      this.connection.reconnectAttemptListener.onReconnectAttempt(args);
    }
  }
}
