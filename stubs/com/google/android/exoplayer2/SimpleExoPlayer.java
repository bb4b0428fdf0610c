// Stand-in for ExoPlayer's SimpleExoPlayer on top of android.media.MediaPlayer: plays the prepared media source and reports states, seeks, loading and errors to its listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    /** Told the size of the video once the media is prepared (0 x 0 for audio only). */
    public interface VideoListener {
        /**
         * Only width and height are passed here; ExoPlayer's VideoListener also passes the
         * unapplied rotation in degrees and the pixel width-to-height ratio.
         */
        void onVideoSizeChanged(int width, int height);
    }

    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long pendingPositionMs;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void prepare(ExtractorMediaSource mediaSource) {
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) {
                return;
            }
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(false);
            }
            int tracks = trackCount(mp);
            for (EventListener listener : listeners) {
                listener.onTracksChanged(new TrackGroupArray(tracks), new TrackSelectionArray(tracks));
            }
            for (VideoListener listener : videoListeners) {
                listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
            }
            if (pendingPositionMs > 0) {
                mp.seekTo((int) pendingPositionMs);
            }
            setState(STATE_READY);
            if (playWhenReady) {
                mp.start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                setState(STATE_ENDED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
            }
            return true;
        });
        try {
            player.setDataSource(mediaSource.getDataSourceFactory().getContext(), mediaSource.getUri(),
                    Collections.singletonMap("User-Agent", mediaSource.getDataSourceFactory().getUserAgent()));
        } catch (IOException | RuntimeException e) {
            // Unlike ExoPlayer, which reports source errors later through the listener from its
            // playback thread, this stub reports a source that cannot be opened at once, before
            // prepare returns.
            fail(new ExoPlaybackException("Cannot open " + mediaSource.getUri(), e));
            return;
        }
        if (surfaceHolder != null) {
            player.setDisplay(surfaceHolder);
        }
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        player.prepareAsync();
    }

    private static int trackCount(MediaPlayer mp) {
        try {
            MediaPlayer.TrackInfo[] info = mp.getTrackInfo();
            return info == null ? 0 : info.length;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && state == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed) {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** In ms. */
    public long getCurrentPosition() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingPositionMs;
    }

    /** The media's duration in ms, 0 while unknown. */
    public long getDuration() {
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            return Math.max(0, mediaPlayer.getDuration());
        }
        // ExoPlayer gives C.TIME_UNSET for an unknown duration; this stub gives 0 both while
        // unknown and while not prepared.
        return 0;
    }

    public void seekTo(long positionMs) {
        pendingPositionMs = positionMs;
        if (mediaPlayer != null && (state == STATE_READY || state == STATE_ENDED)) {
            mediaPlayer.seekTo((int) positionMs);
            if (state == STATE_ENDED) {
                setState(STATE_READY);
            }
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void release() {
        releaseMediaPlayer();
        state = STATE_IDLE;
    }

    /** The surface the video is drawn on. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && state == STATE_READY && mediaPlayer.isPlaying();
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setState(STATE_IDLE);
        for (EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
