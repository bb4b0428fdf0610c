// Stand-in for firebase-jobdispatcher's GooglePlayDriver: runs each job on the main Handler at the start of its window by starting its JobService, waiting while a network constraint is unmet.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public final class GooglePlayDriver {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "tag";
    static final String EXTRA_EXTRAS = "extras";
    private static final long CONSTRAINT_RECHECK_MS = 30_000;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, Runnable> pending = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Keeps jobs only in this process's main-thread Handler and ignores the window end, lifetime
     * and retry strategy, unlike the library's driver, which hands jobs to Google Play services.
     */
    void schedule(final Job job) {
        synchronized (pending) {
            Runnable current = pending.get(job.getTag());
            // a job is pending while its run is still queued on the main looper
            if (current != null && handler.hasCallbacks(current)) {
                if (!job.shouldReplaceCurrent()) {
                    return;
                }
                handler.removeCallbacks(current);
            }
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    if (!constraintsMet(job)) {
                        // An unmet network constraint is polled every 30 s here.
                        handler.postDelayed(this, CONSTRAINT_RECHECK_MS);
                        return;
                    }
                    synchronized (pending) {
                        pending.remove(job.getTag());
                    }
                    start(job);
                    if (job.isRecurring()) {
                        schedule(job);
                    }
                }
            };
            pending.put(job.getTag(), run);
            handler.postDelayed(run, job.getTrigger().getWindowStart() * 1000L);
        }
    }

    private boolean constraintsMet(Job job) {
        for (int constraint : job.getConstraints()) {
            if (constraint == Job.ON_ANY_NETWORK) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void start(Job job) {
        Intent intent = new Intent(ACTION_EXECUTE)
                .setClassName(context, job.getService())
                .putExtra(EXTRA_TAG, job.getTag())
                .putExtra(EXTRA_EXTRAS, job.getExtras());
        context.startService(intent);
    }
}
