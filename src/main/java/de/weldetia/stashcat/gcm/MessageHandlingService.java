/*
 * Retries, as a scheduled job, the fetch of messages whose first fetch failed. It reads the stored
 * hashes, fetches each message and passes it to the notification scheduler. A stored hash is
 * removed only once the scheduler reports that message handled.
 */
package de.weldetia.stashcat.gcm;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import de.weldetia.stashcat.messaging.MessageManager;
import de.weldetia.stashcat.database.UnhandledHashDao;
import de.weldetia.stashcat.model.ChatRef;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.notifications.NotificationScheduler;
import de.weldetia.stashcat.files.ComponentUtils;

import java.util.ArrayList;

public class MessageHandlingService extends JobService {

    private String TAG = getClass().getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        UnhandledHashDao dao = new UnhandledHashDao(this);

        ArrayList<ChatRef> unhandledHashes = dao.getUnhandledHashes();
        // Read once, so every message in this run is notified with the same foreground state.
        boolean isAppInForeground = ActivityState.isAppInForeground();

        NotificationScheduler pushHandler = new NotificationScheduler(this);
        for (ChatRef msg : unhandledHashes) {
            Context context = this;
            new MessageManager().fetchMessage(msg.getName(), message -> {

                            pushHandler.updateChatAndNotify(message, handled -> {
                                // wir sind erfolgreich
                                // eintrag aus tbl_unhandled_message_hashes löschen
                                dao.deleteHash(msg.getName());
                            }, context, isAppInForeground);
                        },
                        apiError -> {
                            // On a failed fetch the hash stays stored, so a later run can try it
                            // again.
                            PushLogger.log(context, TAG, apiError.getMessage());
                            ComponentUtils.handleApiError(apiError);
                        });
        }

        // Returning false reports no work still running, while the fetches above continue on their
        // own callbacks.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
