package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

/**
 * Passes connect timeout arguments unchanged to the listener, if one is set.
 */
class TimeOutHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  TimeOutHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.timeOutListener != null) {
      this.connection.timeOutListener.onTimeOut(args);
    }
  }
}
