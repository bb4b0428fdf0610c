/*
 * Turns a file change event into a File model and forwards it to the connection's file change
 * listener, together with the sender's user id, the file's own status and the event time.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ResultStatus;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONObject;

class FileChangeHandler
  implements Emitter.Listener
{
  final SocketConnection connection;
  
  FileChangeHandler(SocketConnection connection)
  {
    this.connection = connection;
  }
  
  @Override
  public void call(Object... args)
  {
    JSONObject json = (JSONObject)args[0];
    // The payload is logged before the listener check, so it is logged even when no listener is
    // set.
    StashLogger.debug("SocketConn", "Socket-File-Changed: " + json.toString());
    if (this.connection.fileChangeListener == null) {
      return;
    }
    // A missing user_id gives -1, and a missing time gives 0 from optLong.
    long userId = json.optLong("user_id", -1L);
    File file = new File(json.optJSONObject("file"));
    long time = json.optLong("time");
    ResultStatus status = file.getStatus();
    this.connection.fileChangeListener.onFileChanged(userId, file, status, time);
  }
}
