package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

/**
 * Passes connect error arguments unchanged to the listener, if one is set.
 */
class ConnectErrorHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  ConnectErrorHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.connectErrorListener != null) {
      this.connection.connectErrorListener.onConnectError(args);
    }
  }
}
