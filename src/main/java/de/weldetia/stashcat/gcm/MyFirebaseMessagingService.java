/*
 * Receives Firebase push messages and turns their data payload into a notification. When push is
 * enabled, the payload's ids give a chat reference. If the app is in the background, the message
 * is fetched and handed to the notification scheduler, and the device is kept awake during the
 * fetch while the screen is off. A failed fetch stores the message hash and schedules
 * MessageHandlingService to retry it.
 */
package de.weldetia.stashcat.gcm;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.weldetia.stashcat.messaging.MessageManager;
import de.weldetia.stashcat.database.UnhandledHashDao;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.ChatRef;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.notifications.NotificationScheduler;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Static, so it is shared by every instance; showNotification refreshes it before each fetch.
     */
    private static boolean isAppInForeground;
    /**
     * Created only when the screen is off and released from the fetch callbacks, so they must
     * outlive the method that acquires them.
     */
    PowerManager.WakeLock wakeLock, cpuWakeLock;
    private String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Interface to the rest API
     */
    protected final ApiClient apiService = ApiProvider.getApi();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final String from = remoteMessage.getFrom();

        StashLogger.debug(TAG, "push received: %s", from);
        PushLogger.log(this, TAG, "From: " + from);

        // Messages with no data payload only reach the notification-body log below.
        if (remoteMessage.getData().size() > 0) {
            SettingsManager appSettingComponent = App.getAppComponent();

            // With push disabled in the login settings, the payload is ignored entirely.
            if (appSettingComponent.getLoginSettings().isPushEnabled()) {
                PushLogger.log(this, TAG, "Message data payload: " + remoteMessage.getData());
                for (String key : remoteMessage.getData().keySet()) {
                    System.out.println(key + " = " + remoteMessage.getData().get(key));
                }

                String textOfTheMessage;
                long chatID;
                Map<String, String> data = remoteMessage.getData();

                // This value becomes the ChatRef name. That name is later passed to fetchMessage
                // and, if the fetch fails, stored as the hash to retry.
                textOfTheMessage = data.get("message");
                String channelId = data.get("channel_id");
                String conversationId = data.get("conversation_id");
                long channelIdBig = -1;
                long conversationIdBig = -1;
                if (channelId != null) {
                    // Long.decode also accepts hex and octal forms and throws
                    // NumberFormatException on anything non-numeric.
                    channelIdBig = Long.decode(channelId);
                }
                if (conversationId != null) {
                    conversationIdBig = Long.decode(conversationId);
                }
                EntityType chatType;
                // A positive channel id wins over a conversation id: channel_id 5 with
                // conversation_id 9 gives chat 5 of type Channel. When neither is positive, the
                // chat id is the conversation value (-1 if absent) with type NONE.
                if (channelIdBig > 0) {
                    chatID = channelIdBig;
                    chatType = EntityType.Channel;
                } else if (conversationIdBig > 0) {
                    chatID = conversationIdBig;
                    chatType = EntityType.Conversation;
                } else {
                    chatID = conversationIdBig;
                    chatType = EntityType.NONE;
                }

                StashLogger.info(TAG, "\n\tChat ID = " + chatID +
                        "\n\tChat Type = " + chatType.getText() +
                        "\n\tSender: " + textOfTheMessage +
                        "\n"
                );

                ChatRef messageReceipt = new ChatRef(textOfTheMessage, chatID, chatType);

                showNotification(messageReceipt);
            }
        }

        if (remoteMessage.getNotification() != null) {
            StashLogger.debug(TAG, "Message Notification Body: %s", remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(ChatRef messageReceipt) {
        isAppInForeground = ActivityState.isAppInForeground();

        // In the foreground nothing is fetched or notified here.
        if (isAppInForeground) {
            PushLogger.log(this, TAG, "App is running - no Notification!");
            return;
        }

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = isScreenOn(powerManager);
        StashLogger.debug(TAG, "isScreenOn: %b", isScreenOn);
        PushLogger.log(this, TAG, "isScreenOn" + isScreenOn);
        // Both locks carry a 10000 ms timeout, so they end after ten seconds even if no callback
        // releases them.
        if (!isScreenOn) {
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE), "MyLock");
                wakeLock.acquire(10000);

                cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                cpuWakeLock.acquire(10000);
            }
        }

        NotificationScheduler pushHandler = new NotificationScheduler(this);
        Context context = this;
        new MessageManager().fetchMessage(messageReceipt.getName(), message -> {
                    // The locks are released only after the scheduler reports the message handled.
                    NotificationScheduler.HandledPushMessage handledPushMessage = handled -> {
                        releaseWakeLocks();
                    };
                    pushHandler.updateChatAndNotify(message, handledPushMessage, context, isAppInForeground);
                },
                apiError -> {
                    PushLogger.log(context, TAG, apiError.getMessage());
                    ComponentUtils.handleApiError(apiError);

                    // The hash is saved before the job is scheduled, so the job finds it when it
                    // runs.
                    new UnhandledHashDao(context).saveUnhandledHash(messageReceipt);

                    pushHandler.onAppBackground();

                    // Nachricht später per Job erneut abrufen
                    FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
                    Bundle extra = new Bundle();


                    Job.Builder jobBuilder = dispatcher.newJobBuilder();
                    jobBuilder.setService(MessageHandlingService.class);
                    jobBuilder.setTag("UnhandledMessageHashHandler");
                    jobBuilder.setRecurring(false);
                    jobBuilder.setLifetime(2);
                    // innerhalb von 60 Sekunden ausführen
                    jobBuilder.setTrigger(Trigger.executionWindow(0, 60));
                    // With replace turned off, a job already pending under the same tag is kept
                    // rather than replaced by this one.
                    jobBuilder.setReplaceCurrent(false);
                    jobBuilder.setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL);
                    jobBuilder.setConstraints(new int[]{2});
                    jobBuilder.setExtras(extra);

                    Job job = jobBuilder.build();

                    // mustSchedule throws instead of returning a result code when scheduling
                    // fails.
                    dispatcher.mustSchedule(job);

                    // Released here as well, since the success callback above never runs on this
                    // path.
                    releaseWakeLocks();
                });
    }

    private void releaseWakeLocks() {
        // Each lock is checked because it may never have been created (screen on) or may already
        // have timed out, and releasing a lock that is not held throws.
        if ((cpuWakeLock != null) && (cpuWakeLock.isHeld())) {
            cpuWakeLock.release();
        }
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            wakeLock.release();
        }
    }

    private boolean isScreenOn(PowerManager powerManager) {
        boolean isScreenOn;
        // isInteractive takes the place of isScreenOn from API level 21.
        if (Build.VERSION.SDK_INT < 21)
            isScreenOn = powerManager.isScreenOn();
        else
            isScreenOn = powerManager.isInteractive();
        return isScreenOn;
    }
}
