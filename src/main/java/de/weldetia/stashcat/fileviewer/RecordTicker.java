/*
 * Adds one second per run while recording, shown against a fixed 300-second maximum, and stops
 * rescheduling once recording ends.
 */
package de.weldetia.stashcat.fileviewer;

class RecordTicker implements Runnable {
    final AudioRecordFragment parent;

    RecordTicker(AudioRecordFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.isRecording) {
            parent.elapsedSeconds++;
            parent.updateProgress(parent.elapsedSeconds, 300);

            parent.handler.postDelayed(this, 1000);
        }
    }
}
