/*
 * Hands the raw arguments of a socket error event to the connection's error listener; with no
 * listener set, the event is dropped.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class ErrorHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  ErrorHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.errorListener != null) {
      this.connection.errorListener.onError(args);
    }
  }
}
