package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

import de.weldetia.stashcat_api.model.enums.EntityType;

import i.c.d_2;

/**
 * Forwards a received key as an entity type and id, preferring a conversation id over a channel
 * id.
 */
class ReceiveKeyHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  ReceiveKeyHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.receiveKeyListener == null) {
      return;
    }
    d_2 json = (d_2)args[0];
    long id;
    EntityType entityType;
    // When both keys are present, only conversation_id is used.
    if (json.k("conversation_id"))
    {
      id = json.s("conversation_id");
      entityType = EntityType.Conversation;
    }
    else if (json.k("channel_id"))
    {
      id = json.s("channel_id");
      entityType = EntityType.Channel;
    }
    else
    {
      // Neither key present gives id 0, which suppresses the callback below.
      entityType = null;
      id = 0L;
    }
    // An id of 0 is never forwarded, even when the key held 0.
    if (id != 0L) {
      this.connection.receiveKeyListener.onReceiveKey(entityType, id);
    }
  }
}
