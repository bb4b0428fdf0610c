package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.messages.Message;
import de.jalvirio.stashcat.stashlog.StashLogger;

import i.c.b_2;

/**
 * Forwards each message sync event to the connection's listener as a Message built from the first
 * argument.
 */
class MessageSyncHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  MessageSyncHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    // Without a listener the payload is not parsed at all.
    if (this.connection.messageSyncListener == null) {
      return;
    }
    try
    {
      // Only args[0] is read; its string form is parsed as JSON.
      this.connection.messageSyncListener.onMessageSync(new Message(new ServerJsonObject(args[0].toString())));
    }
    catch (b_2 e)
    {
      // A payload that fails to parse is logged and dropped.
      StashLogger.error("SocketConn", "json error", e);
    }
  }
}
