/*
 * Lets the user seek in a finished recording. Only user drags are handled, so the fragment's own
 * setProgress calls do not loop back. The player moves to progress × 1000 ms, and playbackSeconds
 * is reset so PlaybackTicker counts on from there.
 */
package de.weldetia.stashcat.fileviewer;

import android.widget.SeekBar;

class AudioSeekListener implements SeekBar.OnSeekBarChangeListener {
    final AudioRecordFragment parent;

    AudioSeekListener(AudioRecordFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (parent.player != null && fromUser) {

            parent.playbackSeconds = progress;
            parent.updateProgress(progress, parent.elapsedSeconds);

            parent.player.seekTo(progress * 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
