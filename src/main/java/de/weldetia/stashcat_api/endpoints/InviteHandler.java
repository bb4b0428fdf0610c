package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

import de.jalvirio.stashcat.stashlog.StashLogger;

import i.c.d_2;

/**
 * Signals a new invite; the payload is only logged, never forwarded.
 */
class InviteHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  InviteHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    if (this.connection.inviteListener == null) {
      return;
    }
    // args[0] must be a d_2 here, or the cast throws.
    StashLogger.debug("Socket-recive-invite", ((d_2)args[0]).toString());
    this.connection.inviteListener.onInvite();
  }
}
