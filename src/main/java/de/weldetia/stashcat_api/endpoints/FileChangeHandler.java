package de.weldetia.stashcat_api.endpoints;

import d.a.c.a_2;

import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ResultStatus;
import de.jalvirio.stashcat.stashlog.StashLogger;

import i.c.d_2;

/**
 * Builds a File from a file change event and forwards it with its status and time.
 */
class FileChangeHandler
  implements a_2.Listener
{
  final SocketConnection connection;
  
  FileChangeHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void a(Object... args)
  {
    // The payload is logged before the listener check, so it is logged even when no one listens.
    d_2 json = (d_2)args[0];
    StashLogger.debug("SocketConn", "Socket-File-Changed: " + json.toString());
    if (this.connection.fileChangeListener == null) {
      return;
    }
    long userId = json.a("user_id", -1L);
    // A missing "file" or "time" key throws from these reads and is not caught here.
    File file = new File(json.r("file"));
    long time = json.s("time");
    ResultStatus status = file.getStatus();
    this.connection.fileChangeListener.onFileChanged(userId, file, status, time);
  }
}
