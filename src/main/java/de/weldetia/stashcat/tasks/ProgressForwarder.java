/*
 * Passes each progress value from the decryptor to its DecryptTask, which then publishes it to the
 * UI thread.
 */
package de.weldetia.stashcat.tasks;

public final class ProgressForwarder implements DecryptTask.DecryptTaskProgressListener {

  private final DecryptTask task;

  public ProgressForwarder(final DecryptTask task) {
    this.task = task;
  }

  @Override
  public final void onProgress(final int progress) {
    task.publishProgressUpdate(progress);
  }
}
