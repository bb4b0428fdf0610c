// Stand-in for ExoPlayer's ExoPlaybackException: why playback failed, as told to the listeners.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
