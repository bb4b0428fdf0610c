// Stand-in for ExoPlayer's TrackSelectionArray: how many tracks are played (the platform player plays them all).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {

    public final int length;

    /**
     * Takes a count, unlike ExoPlayer, which takes the selections.
     */
    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
