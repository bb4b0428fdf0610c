/*
 * Runs file decryption through FileCrypto on a background thread and can show a horizontal
 * progress dialog while it runs. When showProgress is set and a context is given, a
 * ProgressForwarder turns the decryptor's progress reports into publishProgress calls, and
 * onProgressUpdate writes them into the dialog. The decryption result goes to the given
 * CryptCallback or, if none is given, to the BitmapCallbacks added through addCallback. After the
 * dialog is closed, the DecryptionTaskCallback is told that the task has finished.
 */
package de.weldetia.stashcat.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.globals.App;

import java.io.File;
import java.util.ArrayList;

public class DecryptTask extends AsyncTask<Void, Integer, Void> {
  private ArrayList<FileCrypto.BitmapCallback> callbacks;
  private File file;
  private FileCrypto.CryptCallback callback;
  private boolean showProgress;
  private ProgressDialog progressDialog;
  private de.weldetia.stashcat_api.model.cloud.File cloudFile;
  private DecryptionTaskCallback taskCallback;
  private DecryptTaskProgressListener progressListener;

  public DecryptTask(Context context, File file, de.weldetia.stashcat_api.model.cloud.File cloudFile, boolean showProgress, FileCrypto.CryptCallback callback, DecryptionTaskCallback taskCallback) {
    this.file = file;
    this.showProgress = showProgress;
    this.callback = callback;
    this.callbacks = new ArrayList<>();
    this.cloudFile = cloudFile;
    // The dialog and the forwarder are created together, so without a context no progress is
    // reported and progressListener stays null.
    if (showProgress && context != null) {
      this.progressDialog = new ProgressDialog(context);
      this.progressListener = new ProgressForwarder(this);
    }
    this.taskCallback = taskCallback;
    // Only this default callback notifies the list filled by addCallback; when the caller supplies
    // a callback, this class never calls those listeners.
    if (this.callback == null)
      this.callback = success -> {
        if (success) {
          notifySuccess(file);
        } else {
          notifyFailure();
        }
      };
  }

  // Lets the progress listener publish progress, which is only accessible inside the task
  void publishProgressUpdate(final int progress) {
    publishProgress(progress);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    if (showProgress && progressDialog != null) {
      progressDialog.setMessage(App.getAppContext().getString(R.string.progress_decrypting));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
    }
  }

  @Override
  protected Void doInBackground(Void... voids) {
    FileCrypto.decryptFile(
            App.getAppContext(),
            file,
            cloudFile,
            callback,
            progressListener
    );
    return null;
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    super.onProgressUpdate(values);
    if (showProgress && progressDialog != null) {
      // Only the first published value is used.
      progressDialog.setProgress(values[0]);
    }
  }

  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if (showProgress && progressDialog != null) {
      progressDialog.dismiss();
    }
    // taskCallback must be non-null, and it is told only after the dialog has been dismissed.
    taskCallback.onFinished(this);
  }

  public String getPath() {
    return file.getAbsolutePath();
  }

  /**
   * A callback added after the result has been reported is not notified.
   */
  public void addCallback(FileCrypto.BitmapCallback callback) {
    callbacks.add(callback);
  }

  private void notifySuccess(File file) {
    for (FileCrypto.BitmapCallback callback : callbacks) {
      callback.onSuccess(file);
    }
  }

  private void notifyFailure() {
    for (FileCrypto.BitmapCallback callback : callbacks) {
      callback.onFailure();
    }
  }

  public interface DecryptionTaskCallback {
    void onFinished(DecryptTask task);
  }

  public interface DecryptTaskProgressListener {

    void onProgress(final int progress);
  }
}
