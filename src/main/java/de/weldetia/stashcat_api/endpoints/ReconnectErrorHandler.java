package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

/**
 * Passes reconnect error arguments unchanged to the listener, if one is set.
 */
class ReconnectErrorHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  ReconnectErrorHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.reconnectErrorListener != null) {
      this.connection.reconnectErrorListener.onReconnectError(args);
    }
  }
}
