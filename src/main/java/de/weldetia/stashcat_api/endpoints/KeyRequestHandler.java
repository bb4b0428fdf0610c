package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

import i.c.d_2;

/**
 * Reads the two user ids of a key request and forwards them.
 */
class KeyRequestHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  KeyRequestHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.keyRequestListener == null) {
      return;
    }
    // The first argument must already be a d_2; any other type throws ClassCastException.
    d_2 json = (d_2)args[0];
    // Missing ids arrive as -1 rather than failing.
    long userId = json.a("user_id", -1L);
    long askingUserId = json.a("asking_user", -1L);
    this.connection.keyRequestListener.onKeyRequest(userId, askingUserId);
  }
}
