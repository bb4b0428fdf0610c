// Stand-in for ExoPlayer's AdaptiveTrackSelection: its Factory is handed to the DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            // The meter is kept but never read here.
            this.bandwidthMeter = bandwidthMeter;
        }
    }
}
