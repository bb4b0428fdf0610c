/*
 * Listens to a MediaPlayerFragment's ExoPlayer and only logs most events. It acts on two states:
 * it rewinds the player when the media ends, and it restores the saved position and play state
 * once the player is ready.
 */
package de.weldetia.stashcat.fileviewer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import de.jalvirio.stashcat.stashlog.StashLogger;

class PlayerEventListener extends Player.DefaultEventListener {
    final MediaPlayerFragment parent;

    PlayerEventListener(MediaPlayerFragment parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        StashLogger.debug(parent.tag, "onPositionDiscontinuity");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {
        StashLogger.debug(parent.tag, "onTracksChanged");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        StashLogger.debug(parent.tag, "onLoadingChanged");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // ENDED pauses the player and rewinds it to 0. At READY a saved resumePosition is sought
        // once and reset to -1, and a pending playWhenReady starts playback once and is then
        // cleared, so later READY states, such as after a seek, do not restart anything.
        if (playbackState == Player.STATE_ENDED) parent.stopPlayback();
        if (playbackState == Player.STATE_READY) {
            if (parent.resumePosition != -1L) {
                parent.exoPlayer.seekTo(parent.resumePosition);
                parent.resumePosition = -1L;
            }

            if (parent.playWhenReady) {
                parent.startPlayback();
                parent.playWhenReady = false;
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        StashLogger.error(parent.tag, "onPlayerError");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        StashLogger.debug(parent.tag, "onPlaybackParametersChanged");
    }
}
