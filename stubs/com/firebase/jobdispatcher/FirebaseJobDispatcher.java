// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher: builds jobs and hands them to the driver (obfuscated b(Job) = mustSchedule).
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** mustSchedule */
    public void b(Job job) {
        driver.schedule(job);
    }
}
