package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

/**
 * Passes error event arguments unchanged to the listener, if one is set.
 */
class ErrorHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  ErrorHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.errorListener != null) {
      this.connection.errorListener.onError(args);
    }
  }
}
