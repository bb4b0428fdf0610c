// Stand-in for firebase-jobdispatcher's Trigger: the window (seconds from scheduling) in which a job runs.
package com.firebase.jobdispatcher;

public final class Trigger {

    private final int windowStart;
    /**
     * No getter; the library exposes getWindowEnd.
     */
    private final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Bad execution window " + windowStart + "-" + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }

    public int getWindowStart() {
        return windowStart;
    }
}
