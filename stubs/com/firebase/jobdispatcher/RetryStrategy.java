// Stand-in for firebase-jobdispatcher's RetryStrategy: the back-off between a job's retries.
package com.firebase.jobdispatcher;

public final class RetryStrategy {

    /** 30 s, doubling, at most an hour. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(30, 3600);

    /**
     * Stored only; nothing reads these.
     */
    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    private RetryStrategy(int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }
}
