/*
 * Routes clicks for an AudioRecordFragment. The record area toggles recording until a take exists
 * and toggles playback after that, the delete button deletes the take, and the buttons are
 * refreshed after any click.
 */
package de.weldetia.stashcat.fileviewer;

import android.view.View;

class RecordClickListener implements View.OnClickListener {
    final AudioRecordFragment parent;

    RecordClickListener(AudioRecordFragment parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        if (v == parent.recordLayout) {
            if (!parent.hasRecording) {
                parent.toggleRecording();
            } else {
                parent.togglePlayback();
            }
        } else if (v == parent.deleteButton) {
            parent.deleteRecording();
        }

        parent.updateButtons();
    }
}
