// Stand-in for ExoPlayer's TrackGroupArray: how many tracks the prepared media has.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public final int length;

    /**
     * Takes a count, unlike ExoPlayer, which takes the groups.
     */
    public TrackGroupArray(int length) {
        this.length = length;
    }
}
