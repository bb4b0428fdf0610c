/*
 * Advances playbackSeconds once per second while playing, shown against the recording length, and
 * stops rescheduling once playback ends.
 */
package de.weldetia.stashcat.fileviewer;

class PlaybackTicker implements Runnable {
    final AudioRecordFragment parent;

    PlaybackTicker(AudioRecordFragment parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.isPlaying) {
            parent.playbackSeconds++;
            parent.updateProgress(parent.playbackSeconds, parent.elapsedSeconds);

            parent.handler.postDelayed(this, 1000);
        }
    }
}
