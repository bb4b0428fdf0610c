/*
 * Builds a MessageEvent from a notification payload, read through its string form into a
 * ServerJsonObject, and passes it to the connection's notification listener when one is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.socket.MessageEvent;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONException;

class NotificationHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  NotificationHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.notificationListener != null)
    {
      // A JSONException while building the event is logged, and that notification is lost.
      try
      {
        this.connection.notificationListener.onNotification(new MessageEvent(new ServerJsonObject(args[0].toString())));
      }
      catch (JSONException e)
      {
        StashLogger.error("SocketConn", "json error", e);
      }
    }
  }
}
