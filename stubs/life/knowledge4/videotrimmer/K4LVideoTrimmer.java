// Stand-in for K4LVideoTrimmer: shows the video, lets a slider pick where the kept part (at most the max duration) starts, and on save cuts it out with MediaExtractor/MediaMuxer.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class K4LVideoTrimmer extends LinearLayout {

    private static final String TAG = "K4LVideoTrimmer";

    private final VideoView videoView;
    /**
     * Only the start of the kept part is picked here, and its end always follows as the start plus
     * the max duration, capped at the video's end. The library's trimmer instead has a range bar
     * whose start and end thumbs the user drags separately.
     */
    private final SeekBar startBar;
    private final TextView rangeText;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int maxDurationMs;
    private long durationMs;
    private long startMs;
    private Uri videoUri;
    private OnTrimVideoListener listener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        startBar = new SeekBar(context);
        addView(startBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rangeText = new TextView(context);
        addView(rangeText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = button(context, "btCancel");
        Button save = button(context, "btSave");
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        startBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startMs = progress;
                videoView.seekTo(progress);
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoView.start();
            }
        });
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.cancelAction();
            }
        });
        save.setOnClickListener(v -> save());
    }

    /** A button carrying the app's id of the given name, so callers can find it with findViewById. */
    private Button button(Context context, String idName) {
        Button button = new Button(context);
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        button.setId(id != 0 ? id : View.generateViewId());
        return button;
    }

    public void setMaxDuration(int seconds) {
        maxDurationMs = seconds * 1000;
        updateRange();
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        durationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            durationMs = duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot read the duration of " + uri, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "Cannot release the retriever", e);
            }
        }
        videoView.setVideoURI(uri);
        updateRange();
    }

    private long endMs() {
        if (durationMs <= 0) {
            return startMs + maxDurationMs;
        }
        return maxDurationMs > 0 ? Math.min(durationMs, startMs + maxDurationMs) : durationMs;
    }

    private void updateRange() {
        long latestStart = maxDurationMs > 0 ? Math.max(0, durationMs - maxDurationMs) : 0;
        startBar.setMax((int) latestStart);
        startBar.setEnabled(latestStart > 0);
        startMs = Math.min(startMs, latestStart);
        showRange();
    }

    private void showRange() {
        rangeText.setText(String.format(Locale.getDefault(), "%d s - %d s", startMs / 1000, endMs() / 1000));
    }

    private void save() {
        if (videoUri == null || listener == null) {
            return;
        }
        videoView.pause();
        final Uri source = videoUri;
        final long from = startMs;
        final long to = endMs();
        if (durationMs > 0 && from == 0 && to >= durationMs) {
            // the whole video is kept
            listener.getResult(source);
            return;
        }
        new Thread(() -> {
            try {
                File trimmed = trim(source, from, to);
                mainHandler.post(() -> listener.getResult(Uri.fromFile(trimmed)));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Cannot trim " + source, e);
            }
        }, TAG).start();
    }

    /** Copies the samples between the two times (from the key frame before the start) into a new MP4 file. */
    private File trim(Uri source, long fromMs, long toMs) throws IOException {
        // The trimmed file always goes to the app's cache directory under a time-stamped name. The
        // library writes it to the destination path set with setDestinationPath.
        File out = new File(getContext().getCacheDir(), "trimmed_" + System.currentTimeMillis() + ".mp4");
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(getContext(), source, null);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            int bufferSize = 1 << 20;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            extractor.seekTo(fromMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            muxer.start();
            long firstTime = -1;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > toMs * 1000) {
                    break;
                }
                if (firstTime < 0) {
                    firstTime = time;
                }
                info.presentationTimeUs = time - firstTime;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            muxer.stop();
            return out;
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }

    /** Stops the playback. */
    public void destroy() {
        videoView.stopPlayback();
    }
}
