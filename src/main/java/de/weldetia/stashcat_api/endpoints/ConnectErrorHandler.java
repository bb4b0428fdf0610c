/*
 * Passes the raw arguments of a socket connect error to the connection's connect error listener,
 * or drops them when no listener is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class ConnectErrorHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  ConnectErrorHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.connectErrorListener != null) {
      this.connection.connectErrorListener.onConnectError(args);
    }
  }
}
