/*
 * Forwards the raw arguments of the socket's connect_timeout event to the connection's time-out
 * listener, if one is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class TimeOutHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  TimeOutHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.timeOutListener != null) {
      this.connection.timeOutListener.onTimeOut(args);
    }
  }
}
