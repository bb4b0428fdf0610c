/*
 * Encrypts an existing local file through FileCrypto on a background thread and reports the
 * encrypted file or the failure to every non-null EncryptionListener. Afterwards it tells the
 * owning EncryptionTaskCallback that the task has finished. Progress values published to the task
 * are forwarded to the listeners in the same way.
 */
package de.weldetia.stashcat.tasks;

import android.os.AsyncTask;
import android.util.Log;

import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.callbacks.EncryptionListener;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.util.ArrayList;

public class EncryptTask extends AsyncTask<String, Integer, File> {
  private final de.weldetia.stashcat_api.model.cloud.File cloudFile;
  private final File file;
  private final ArrayList<EncryptionListener> listeners;
  private String tag = getClass().getSimpleName();
  private String errorMessage = "";
  private EncryptionTaskCallback taskCallback;


  public EncryptTask(File file, de.weldetia.stashcat_api.model.cloud.File cloudFile, EncryptionTaskCallback callback) {
    this.file = file;
    this.listeners = new ArrayList<>();
    this.taskCallback = callback;
    this.cloudFile = cloudFile;
  }

  public String getPath() {
    return file.getAbsolutePath();
  }

  public void addListener(EncryptionListener callback) {
    listeners.add(callback);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected File doInBackground(String... strings) {
    try {
      // A missing source returns null without setting errorMessage, so listeners receive onFailed
      // with an empty message.
      if (this.file.exists()) {
        File encrypted = FileCrypto.encryptFile(
                App.getAppContext(),
                this.file,
                this.cloudFile
        );
        return encrypted;
      } else {
        StashLogger.error(tag, "Source does not exist");
        return null;
      }

    } catch (Exception e) {
      StashLogger.error(tag, Log.getStackTraceString(e));
      errorMessage = e.toString();
      // After any exception, the cache file that FileCrypto derives from the source is deleted if
      // it exists, and the outcome is logged.
      if (FileCrypto.getCacheFile(file).exists()) {
        boolean success = FileCrypto.getCacheFile(file).delete();
        StashLogger.warn(tag, "File: %s", success ? "deleted" : "not deleted");
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(File file) {
    super.onPostExecute(file);
    if (file != null) {
      StashLogger.verbose(tag, "onPostExecute - %s ", file.getPath());
      StashLogger.verbose(tag, "listeners.size = %d", listeners.size());
      for (EncryptionListener callback : listeners) {
        if (callback != null) {
          // Each listener gets both the source file and the encrypted result.
          callback.onEncrypted(this.file, file);
        }
      }
    } else {
      for (EncryptionListener callback : listeners) {
        if (callback != null) {
          callback.onFailed(this.errorMessage);
        }
      }
    }
    // taskCallback must be non-null, and it is called after all listeners, whether the task
    // succeeded or failed.
    this.taskCallback.onFinished(this);
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);
    for (EncryptionListener callback : listeners) {
      if (callback != null) {
        callback.onProgress(values[0]);
      }
    }
  }


  public interface EncryptionTaskCallback {
    void onFinished(EncryptTask task);
  }
}
