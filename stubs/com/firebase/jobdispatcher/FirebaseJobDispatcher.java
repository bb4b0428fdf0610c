// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher: builds jobs and hands them to the driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    /**
     * Never throws here, unlike the library's mustSchedule, which throws ScheduleFailedException
     * when scheduling fails.
     */
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
