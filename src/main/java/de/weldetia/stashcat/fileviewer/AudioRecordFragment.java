/*
 * Records a voice message from the microphone into an AAC file in MPEG-4 format in the app's temp
 * folder, capped at 300 seconds. The user can play the recording back, seek in it and delete it,
 * and the apply item returns it with a typed note to the calling activity. The record area first
 * toggles recording. Once a recording exists, it toggles playback instead. RecordClickListener
 * routes the clicks, and RecordTicker and PlaybackTicker advance second counters on the shared
 * handler. The flags hasRecording, isRecording and isPlaying hold the shared state, and
 * updateButtons maps them to the button icon and the apply item.
 */
package de.weldetia.stashcat.fileviewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.globals.AppDirs;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AudioRecordFragment extends BaseFragment {

    /**
     * The recorder writes to this file and the player reads from it. initViews gives it a fresh
     * timestamped name, and deleteRecording removes it from disk.
     */
    File outputFile;

    private MediaRecorder recorder = null;

    MediaPlayer player = null;

    /**
     * hasRecording switches the record area from recording to playback. isRecording and isPlaying
     * are set when the recorder or player starts, and cleared when it stops, pauses, completes or
     * is released.
     */
    boolean hasRecording = false, isRecording = false, isPlaying = false;

    /**
     * RecordTicker counts these seconds while recording. After the stop it holds the recording
     * length, which is the seek bar maximum during playback.
     */
    int elapsedSeconds;

    private TextView elapsedText, maxText;

    Handler handler = new Handler();

    /**
     * Playback position in whole seconds. PlaybackTicker advances it, and AudioSeekListener sets
     * it when the user seeks.
     */
    int playbackSeconds = 0;

    private SeekBar seekBar;

    private ImageView recordButton;
    RelativeLayout recordLayout;
    FloatingActionButton deleteButton;
    private EditText noteInput;
    private MenuItem applyItem;
    /**
     * Limit in seconds. The recorder receives it in milliseconds, and the seek bar and labels use
     * it in seconds.
     */
    private final int maxDuration = 300;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu gets called and the apply item is wired.
        setHasOptionsMenu(true);

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    public void initViews(View root) {
        // Keeps the keyboard hidden on entry and resizes the layout when it opens for the note
        // field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ActionBar ab = ((TopBarActivity) getActivity()).getSupportActionBar();
        // Without an action bar the method returns here, so none of the views below are bound and
        // no listeners are set.
        if (ab == null) return;
        ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getText(R.string.voice_message));


        File tmpDir = AppDirs.tmpDir;
        if (!tmpDir.exists()) {
            boolean created = tmpDir.mkdirs();
            StashLogger.debug(TAG, "temp folder did not exist\ntmp folder created - %s", created);
        } else {
            StashLogger.debug(TAG, "temp folder exists");
        }

        // The millisecond timestamp gives each screen instance its own file name in the temp
        // folder.
        String fileName = "VoiceMessage" + System.currentTimeMillis() + ".m4a";
        outputFile = new File(AppDirs.tmpDir, fileName);

        seekBar = root.findViewById(R.id.sk_play);

        elapsedText = root.findViewById(R.id.tv_sk_actual);
        maxText = root.findViewById(R.id.tv_sk_max);

        recordButton = root.findViewById(R.id.fab_rec);
        recordLayout = root.findViewById(R.id.rl_rec);
        deleteButton = root.findViewById(R.id.fab_delete);
        noteInput = root.findViewById(R.id.et_note);

        seekBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
        seekBar.setEnabled(false);
        recordLayout.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // There is nothing to delete yet. The seek bar also stays disabled until stopRecording
        // enables it.
        setDeleteEnabled(false);

        // Shows 00:00 against 05:00, the 300-second limit.
        updateProgress(elapsedSeconds, maxDuration);
        updateButtons();
    }


    final void toggleRecording() {
        if (!isRecording) startRecording();
        else stopRecording();
    }


    final void togglePlayback() {
        if (!isPlaying) startPlayback();
        else pausePlayback();
    }


    private void startRecording() {
        recorder = new MediaRecorder();
        setDeleteEnabled(false);
        // MediaRecorder needs the source set before the output format, and the format before the
        // output file and encoder. prepare must succeed before start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputFile.toString());
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        // 300 * 1000 = 300000 ms. When the limit is reached, the info listener stops the recording
        // and refreshes the buttons, just as a click would.
        recorder.setMaxDuration(maxDuration * 1000);
        recorder.setOnInfoListener((mediaRecorder, what, i1) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                StashLogger.verbose(TAG, "Maximum Duration Reached - Recording stopped");
                AudioRecordFragment.this.stopRecording();
                updateButtons();
            }
        });

        try {
            recorder.prepare();
            StashLogger.debug(TAG, "prepare() success");
        } catch (IOException e) {
            StashLogger.error(TAG, "prepare() failed");
            StashLogger.error(TAG, Log.getStackTraceString(e));
            // After a failed prepare the recorder is released and dropped and the state stays not
            // recording, so the next click tries again with a new recorder.
            isRecording = false;
            recorder.release();
            recorder = null;
            return;
        }

        elapsedSeconds = 0;
        seekBar.setProgress(elapsedSeconds);

        recorder.start();
        isRecording = true;

        // The ticker's first run happens at once, so the counter reads 1 as recording starts and
        // then grows once per second.
        handler.post(recordTicker);
    }

    /**
     * Ends the take and switches to playback mode. The recorded length becomes the seek bar
     * maximum, so a 42-second take shows 00:00 against 00:42. A player is then prepared so
     * playback can start at once.
     */
    private void stopRecording() {
        recorder.stop();
        recorder.release();
        recorder = null;
        isRecording = false;

        hasRecording = true;

        updateProgress(0, elapsedSeconds);

        handler.removeCallbacks(recordTicker);

        seekBar.setEnabled(true);

        preparePlayer();
        setDeleteEnabled(true);
    }


    /**
     * Prepares synchronously. If the file cannot be read, the error is only logged and the player
     * object stays assigned.
     */
    private void preparePlayer() {
        player = new MediaPlayer();

        try {
            player.setDataSource(outputFile.getAbsolutePath());
            player.prepare();
        } catch (IOException e) {
            StashLogger.error(TAG, "prepare() failed");
            StashLogger.error(TAG, Log.getStackTraceString(e));
            isPlaying = false;
        }
    }


    private void releasePlayer() {
        // Expects a player to exist. This holds after stopRecording has run preparePlayer.
        player.release();
        player = null;

        seekBar.setEnabled(false);
    }

    /**
     * Called only when a recording exists, so stopRecording has already created the player.
     */
    private void startPlayback() {
        isPlaying = true;
        player.start();

        // On completion the display returns to 00:00 and the ticker stops, so the next start
        // counts from zero again.
        player.setOnCompletionListener(mediaPlayer -> {
            isPlaying = false;
            playbackSeconds = 0;
            handler.removeCallbacks(playbackTicker);
            updateProgress(0, elapsedSeconds);
            updateButtons();

            setDeleteEnabled(true);
        });

        handler.post(playbackTicker);
    }

    /**
     * Also used by deleteRecording. Removing the ticker freezes playbackSeconds, so a later start
     * keeps counting from that value.
     */
    private void pausePlayback() {
        player.pause();
        isPlaying = false;
        handler.removeCallbacks(playbackTicker);

        setDeleteEnabled(true);
    }


    /**
     * Acts only if the file is on disk. It stops playback, deletes the file, rescales the bar to
     * the 300-second limit and releases the player, so the next click on the record area records
     * again.
     */
    final void deleteRecording() {
        if (outputFile.exists()) {
            pausePlayback();
            outputFile.delete();
            hasRecording = false;
            updateProgress(0, maxDuration);
            seekBar.setEnabled(false);

            releasePlayer();
            isPlaying = false;
            playbackSeconds = 0;
            handler.removeCallbacks(playbackTicker);
            updateButtons();

            setDeleteEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items inflated by other screens. Only the apply item from the
        // inflated menu is wired here.
        menu.clear();
        inflater.inflate(R.menu.menu_create_chan, menu);

        applyItem = menu.findItem(R.id.action_apply);
        applyItem.setOnMenuItemClickListener(menuItem -> {
            applyRecording();
            return true;
        });

        // Apply starts disabled and dimmed because there is nothing to send yet.
        updateApplyState(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void goBack() {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tickers are removed first, then the recorder and player are released if still held.
        // The recorded file itself stays on disk.
        handler.removeCallbacks(recordTicker);
        handler.removeCallbacks(playbackTicker);
        if (recorder != null) {
            recorder.release();
            recorder = null;
            isRecording = false;
        }
        if (player != null) {
            player.release();
            player = null;
            isPlaying = false;
        }
    }

    /**
     * Icon choice: recording with no take gives stop; a take being played gives pause; a take
     * while idle gives play; any other state gives record. Apply is enabled only when a take
     * exists and no recording runs.
     */
    final void updateButtons() {
        int resourceId = R.drawable.ic_fiber_manual_record_white_24px;
        if (!hasRecording && isRecording) resourceId = R.drawable.ic_stop_white_24px;
        else if (hasRecording) {
            if (isRecording || isPlaying) {
                if (!isRecording) resourceId = R.drawable.ic_pause_white_24px;
            } else {
                resourceId = R.drawable.ic_play_arrow_white_24px;
            }
        }
        recordButton.setImageDrawable(VectorDrawableCompat.create(getResources(), resourceId, null));

        updateApplyState(hasRecording && !isRecording);
    }

    /**
     * Both values are seconds, as is the seek bar scale. For 75 seconds, new Date(75000) formats
     * as 01:15.
     */
    final void updateProgress(int elapsedSeconds, int secondsMax) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        // durations are formatted as offsets from the epoch, so the local zone must not shift them
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        elapsedText.setText(sdf.format(new Date(elapsedSeconds * 1000)));
        seekBar.setProgress(elapsedSeconds);
        seekBar.setMax(secondsMax);
        maxText.setText(sdf.format(new Date(secondsMax * 1000)));
    }


    private void updateApplyState(boolean active) {
        if (applyItem != null) {
            applyItem.setEnabled(active);

            Drawable icon = applyItem.getIcon();
            // An alpha of 76 out of 255 shows the disabled icon at about 30 percent opacity.
            if (!active)
                icon.setAlpha(76);
            else
                icon.setAlpha(255);
        }
    }


    private void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        // When disabled, the delete button stays visible at a third of full opacity.
        deleteButton.setAlpha(enabled ? 1f : 0.33f);
    }


    /**
     * Returns RESULT_OK with the file's absolute path under "uri" and the note text under
     * "message".
     */
    private void putResult() {
        Bundle arguments = new Bundle();
        arguments.putString("uri", outputFile.getAbsolutePath());
        arguments.putString("message", noteInput.getText().toString());
        Intent intent = new Intent();
        intent.putExtras(arguments);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }


    private void applyRecording() {
        if (getActivity() != null) {
            // The result is set before finish so the caller receives it. The player is released
            // afterwards.
            putResult();
            getActivity().finish();

            releasePlayer();
        }
    }


    /**
     * The two tickers and the click listener keep a reference to this fragment and read and write
     * its package-private fields. The tickers reschedule themselves on the shared handler.
     */
    Runnable recordTicker = new RecordTicker(this);

    Runnable playbackTicker = new PlaybackTicker(this);

    View.OnClickListener clickListener = new RecordClickListener(this);
}
