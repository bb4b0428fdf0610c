/*
 * Tells the connection's receive key listener that a key arrived for a conversation or a channel,
 * taking the id from whichever of the two fields is present.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.model.enums.EntityType;

import org.json.JSONObject;

class ReceiveKeyHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  ReceiveKeyHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    if (this.connection.receiveKeyListener == null) {
      return;
    }
    JSONObject json = (JSONObject)args[0];
    long id;
    EntityType entityType;
    // When both fields exist, conversation_id wins.
    if (json.has("conversation_id"))
    {
      id = json.optLong("conversation_id");
      entityType = EntityType.Conversation;
    }
    else if (json.has("channel_id"))
    {
      id = json.optLong("channel_id");
      entityType = EntityType.Channel;
    }
    else
    {
      entityType = null;
      id = 0L;
    }
    // An id of 0 means no callback: that covers neither field being present, or a field whose
    // value optLong reads as 0.
    if (id != 0L) {
      this.connection.receiveKeyListener.onReceiveKey(entityType, id);
    }
  }
}
