package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

/**
 * Passes reconnect attempt arguments unchanged to the listener, if one is set.
 */
class ReconnectAttemptHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  ReconnectAttemptHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.reconnectAttemptListener != null) {
      this.connection.reconnectAttemptListener.onReconnectAttempt(args);
    }
  }
}
