/*
 * Looks for a task whose base activity is UploadActivity and ends it, doing all the work in the
 * constructor. The Android version selects the method: newer systems walk this app's own tasks and
 * remove the first match, while older ones walk the running tasks and call
 * killBackgroundProcesses. Both methods return whether a match was found, and only a match is
 * logged at the end.
 */
package de.weldetia.stashcat.controllers;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.weldetia.stashcat.activities.UploadActivity;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.List;

/**
 * UploadActivityKiller
 */

public class UploadActivityKiller {
    /**
     * Tag for {@link StashLogger}
     */
    private String tag = UploadActivityKiller.class.getSimpleName();
    /**
     * This is the fully qualified class name, compared case-insensitively with each task's base
     * activity.
     */
    private String uploadActivityName = UploadActivity.class.getName();

    /**
     * All work happens here, so creating an instance is the whole call.
     */
    public UploadActivityKiller(Context context) {
        checkToKillUploadActivity(context);
    }

    private void checkToKillUploadActivity(Context context) {
        boolean finished;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the app's own tasks from getAppTasks are searched; older versions
            // fall back to the deprecated running-task list.
            finished = killUploadActivityTask(am);
        } else {
            finished = checkToKillUploadActivityOld(am);
        }

        if (finished) {
            StashLogger.debug(tag, "UploadActivity gekillt!");
        }
    }


    /**
     * Checks for running {@link UploadActivity} and kills it via {@link ActivityManager#killBackgroundProcesses(String)}
     *
     * @param am {@link ActivityManager}
     * @return true when running {@link UploadActivity} was killed.
     */
    @SuppressWarnings("deprecation") //only needed for old api
    private boolean checkToKillUploadActivityOld(ActivityManager am) {
        // Integer.MAX_VALUE asks for every running task, and only the first match is acted on.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo running : tasks) {
            String activityName = running.baseActivity.getClassName();
            StashLogger.debug(tag, "checkToKillUploadActivity - %s", activityName);
            if (activityName.equalsIgnoreCase(uploadActivityName)) {
                StashLogger.debug(tag, "checkToKillUploadActivityOld - UploadActivity gefunden!");
                // The matched class name is what gets passed to killBackgroundProcesses.
                am.killBackgroundProcesses(activityName);
                return true;
            }
        }

        StashLogger.debug(tag, "checkToKillUploadActivityOld - UploadActivity NICHT gefunden!");
        return false;
    }

    /**
     * Checks for running {@link UploadActivity} and removes its task via
     * {@link ActivityManager.AppTask#finishAndRemoveTask()}
     *
     * @param am {@link ActivityManager}
     * @return true when running {@link UploadActivity} was killed.
     */
    private boolean killUploadActivityTask(ActivityManager am) {
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();

        for (ActivityManager.AppTask task : appTasks) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            Intent intent = info.baseIntent;
            ComponentName componentName = intent.getComponent();
            // A task whose base intent names no component ends the whole search with false, so
            // later tasks are not examined.
            if (componentName == null) {
                return false;
            }
            String activityName = componentName.getClassName();
            StashLogger.debug(tag, "checkToKillUploadActivity - %s", activityName);
            if (activityName.equalsIgnoreCase(uploadActivityName)) {
                StashLogger.debug(tag, "checkToKillUploadActivity - UploadActivity gefunden!");
                // finishAndRemoveTask ends the task's activities and drops the task from recents.
                task.finishAndRemoveTask();
                return true;
            }
        }

        StashLogger.debug(tag, "checkToKillUploadActivity - UploadActivity NICHT gefunden!");
        return false;
    }
}
