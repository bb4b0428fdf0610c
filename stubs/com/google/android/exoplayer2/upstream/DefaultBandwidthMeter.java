// Stand-in for ExoPlayer's DefaultBandwidthMeter: passed along to track selection and data sources; the platform player measures nothing for them.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
