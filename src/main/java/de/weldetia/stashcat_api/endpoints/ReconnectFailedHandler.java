package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

/**
 * Passes reconnect failure arguments unchanged to the listener, if one is set.
 */
class ReconnectFailedHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  ReconnectFailedHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.reconnectFailedListener != null) {
      this.connection.reconnectFailedListener.onReconnectFailed(args);
    }
  }
}
