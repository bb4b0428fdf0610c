/*
 * Routes object change events by their type field. Channel and conversation changes go to the
 * object changed listener with the matching EntityType, userinfo changes go to the user changed
 * listener, and every other type is ignored. The whole parsed payload is passed along, so
 * listeners read the changed object from it themselves.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONException;

class ObjectChangedHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  ObjectChangedHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    // The payload is parsed before any listener is checked; a JSONException is logged at debug
    // level and the event is dropped.
    try
    {
      ServerJsonObject json = new ServerJsonObject(args[0].toString());
      long userId = json.optLong("user_id", -1L);
      long time = json.optLong("time");
      String type = json.optString("type");
      json.optJSONObject("object");
      String event = json.optString("event");
      // Singular and plural spellings share a branch, so "channels" and "channel" both give
      // EntityType.Channel; a missing type falls to default.
      switch (type)
      {
      case "channels": 
      case "channel": 
      {
        EntityType entityType = EntityType.Channel;
        if (this.connection.objectChangedListener != null) {
          this.connection.objectChangedListener.onObjectChanged(userId, entityType, time, event, json);
        }
        break;
      }
      case "conversations": 
      case "conversation": 
      {
        EntityType entityType = EntityType.Conversation;
        if (this.connection.objectChangedListener != null) {
          this.connection.objectChangedListener.onObjectChanged(userId, entityType, time, event, json);
        }
        break;
      }
      case "userinfo": 
        if (this.connection.userChangedListener != null) {
          this.connection.userChangedListener.onUserChanged(userId, time, event, json);
        }
        break;
      default: 
        break;
      }
    }
    catch (JSONException e)
    {
      StashLogger.debug("SocketConn", "json exception", e);
    }
  }
}
