/*
 * Builds a Message from a message sync event and hands it to the connection's message sync
 * listener, re-parsing args[0].toString() so that either a JSONObject or a JSON string works.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.messages.Message;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONException;

class MessageSyncHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  MessageSyncHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.messageSyncListener == null) {
      return;
    }
    // A JSONException while parsing or building the Message is logged, and the event never reaches
    // the listener.
    try
    {
      this.connection.messageSyncListener.onMessageSync(new Message(new ServerJsonObject(args[0].toString())));
    }
    catch (JSONException e)
    {
      StashLogger.error("SocketConn", "json error", e);
    }
  }
}
