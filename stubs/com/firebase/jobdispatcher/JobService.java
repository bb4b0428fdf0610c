// Stand-in for firebase-jobdispatcher's JobService: a service started by the driver that runs onStartJob for each job it is given.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** Returns whether work goes on after the call; a job that returns false is done. */
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !GooglePlayDriver.ACTION_EXECUTE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String tag = intent.getStringExtra(GooglePlayDriver.EXTRA_TAG);
        Bundle extrasExtra = intent.getBundleExtra(GooglePlayDriver.EXTRA_EXTRAS);
        final Bundle extras = extrasExtra == null ? new Bundle() : extrasExtra;
        final String service = getClass().getName();
        boolean ongoing = onStartJob(new JobParameters() {
            @Override
            public String getService() {
                return service;
            }

            @Override
            public String getTag() {
                return tag;
            }

            @Override
            public Bundle getExtras() {
                return extras;
            }
        });
        // There is no jobFinished here, unlike the library; a job returning true keeps the service
        // started.
        if (!ongoing) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Jobs are handed over by startService only; the service cannot be bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
