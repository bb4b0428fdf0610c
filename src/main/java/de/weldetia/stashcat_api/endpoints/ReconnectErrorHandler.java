/*
 * Forwards the raw arguments of a socket reconnect error to the connection's reconnect error
 * listener, if one is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class ReconnectErrorHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  ReconnectErrorHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.reconnectErrorListener != null) {
      this.connection.reconnectErrorListener.onReconnectError(args);
    }
  }
}
