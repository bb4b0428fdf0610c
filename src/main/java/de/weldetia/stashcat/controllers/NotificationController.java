/*
 * Decides, for a new message in one conversation, whether to alert and with which ringtone and
 * vibration, and reports the outcome through ControlListener. The constructor runs the whole
 * decision at once, so the listener is called before construction returns. The kind of
 * conversation selects the channel, one-to-one or group settings. Any of those switched off, or
 * pending key setup, blocks the alert. An allowed alert goes to onNotify when in-app alerts are
 * on. Outside quiet mode it also goes to onNotifyAfterCheck once the active-device lookup agrees.
 */
package de.weldetia.stashcat.controllers;

import android.content.Context;
import android.net.Uri;

import de.weldetia.stashcat.results.EndToEndEncryptionSettingController;
import de.weldetia.stashcat.database.ChatTable;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.gcm.PushLogger;
import de.weldetia.stashcat.model.DoNotDisturbManager;
import de.weldetia.stashcat.model.NotificationSettings;
import de.weldetia.stashcat_api.endpoints.AccountApi;
import de.weldetia.stashcat_api.model.account.ActiveDevice;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * NotificationController
 * handles sound and vibrate logic
 */

public class NotificationController {
    private final String tag = this.getClass().getSimpleName();
    private ControlListener listener;
    private Context context;
    private long chatId;
    private EntityType type;

    private NotificationSettings notificationSettings;

    /**
     * Creates instance of NotificationController and calls processNotification
     *
     * @param context  used context
     * @param type     EntityType of conversation
     * @param chatId   id of conversation
     * @param listener listener for callbacks
     */
    public NotificationController(Context context, EntityType type, long chatId, ControlListener listener) {
        this.context = context;
        this.type = type;
        this.chatId = chatId;
        this.listener = listener;
        // Settings must exist before processNotification runs on the next line, because it reads
        // them at once and may call the listener from inside the constructor.
        notificationSettings = new NotificationSettings(context);
        processNotification();
    }

    /**
     * Processes Notification
     * Checks if encryption is enabled for app and if notification is enabled in NotificationSetting
     * notifies the listener if inAppNotifications are enabled.
     * if quiet mode is not active it calls checkActiveDevices
     */
    private void processNotification() {
        // Hier wird erkannt ob keine Verschlüsselung aktiv ist ob alle Benachrichtigungen, oder nur Gruppen aus sind.
        boolean shouldNotify = EndToEndEncryptionSettingController.isEncryptionDisabled();
        // shouldNotify starts true only when no key generation, private-key decryption or key
        // conversion is pending, and each branch below can only turn it off; a null ringtone means
        // silent, and vibrate defaults to on.
        Uri ringtoneUri = null;
        boolean enableVibrate = true;

        // get vibrate and ringtone
        if (type == EntityType.Channel) {
            // Channels use their own switch, sound and vibrate settings; with the switch off
            // nothing is announced and the blocked callback fires.
            if (notificationSettings.getChannelNotification()) {
                int channelSoundPosition = notificationSettings.getChannelSound();
                // -1 stands for no chosen sound, so the ringtone stays null.
                if (channelSoundPosition != -1) {
                    ringtoneUri = SystemUtils.getRingtoneUri(context, channelSoundPosition);
                }
                enableVibrate = notificationSettings.getChannelVibrate();
            } else {
                shouldNotify = false;
            }
        } else {
            ChatTable chatTable = new ChatTable(context);
            BaseChat chat = chatTable.getConversation(chatId);
            // A conversation not found locally, or one with at most one member, gets the
            // one-to-one settings; a chat with three member ids, for example, uses the group
            // settings instead.
            if (chat == null || chat.getMemberIds().size() <= 1) {
                if (notificationSettings.getChatNotification()) {
                    int chatSoundPosition = notificationSettings.getChatSound();
                    if (chatSoundPosition != -1) {
                        ringtoneUri = SystemUtils.getRingtoneUri(context, chatSoundPosition);
                    }
                    enableVibrate = notificationSettings.getChatVibrate();
                } else {
                    shouldNotify = false;
                }

            } else if (notificationSettings.getGroupChatNotification()) {
                int groupChatSoundPosition = notificationSettings.getGroupChatSound();
                if (groupChatSoundPosition != -1) {
                    ringtoneUri = SystemUtils.getRingtoneUri(context, groupChatSoundPosition);
                }
                enableVibrate = notificationSettings.getGroupChatVibrate();
            } else {
                shouldNotify = false;
            }
        }

        // The in-app callback is immediate and does not depend on quiet mode or the device check,
        // so one run can deliver both onNotify and onNotificationBlocked.
        if (shouldNotify && notificationSettings.getInAppNotification()) {
            listener.onNotify(getNotificationType(ringtoneUri, enableVibrate), ringtoneUri, enableVibrate, type);
        }

        // Quiet mode is only queried when shouldNotify already holds.
        if (shouldNotify && !new DoNotDisturbManager(context).isQuietModeActive()) {
            // ringtoneUri and enableVibrate are reassigned above, so they are copied into final
            // locals for the lambda to capture.
            NotificationController self = this;
            final Uri afterRingtoneUri = ringtoneUri;
            final boolean afterEnableVibrate = enableVibrate;
            // checken auf Desktop Sync
            checkActiveDevices(result -> {
                // When the check answers false the listener receives no callback at all.
                if (result) {
                    self.listener.onNotifyAfterCheck(self.getNotificationType(afterRingtoneUri, afterEnableVibrate), afterRingtoneUri, afterEnableVibrate, self.type);
                }
            });
        } else {
            listener.onNotificationBlocked();
        }
    }


    /**
     * check if a desktop, web or browser client with an open socket is active. If one exists, cancel notification.
     *
     * @param listener receives whether the notification should be shown
     */
    private void checkActiveDevices(BooleanListener listener) {
        // With the sync setting on, the device lookup is skipped and the result is true at once,
        // synchronously; otherwise the answer arrives later in the API callbacks.
        if (!notificationSettings.getSyncNotification()) {
            final NotificationController self = this;
            AccountApi accountApi = ApiProvider.getApi().getAccountApi();
            accountApi.listActiveDevices(activeDevices -> {
                for (ActiveDevice device : activeDevices) {
                    if (self.isWebClient(device.getAppName())) {
                        // Only a web client holding both a non-empty socket and a non-empty socket
                        // id suppresses the alert, and the first such device ends the loop with
                        // false.
                        if (!device.getSocket().isEmpty() && !device.getSocketId().isEmpty()) {
                            StashLogger.warn(self.tag, "Notification wird wegen Sync blockiert");
                            PushLogger.log(self.context, tag, "Notification wird wegen Sync blockiert");
                            listener.onResult(false);
                            return;
                        }
                    }
                }
                PushLogger.log(self.context, tag, "kein Client gematched -> Notification wird ausgelöst");
                listener.onResult(true);
            }, apiError -> {
                // A failed lookup still lets the notification through.
                ComponentUtils.handleApiError(apiError);
                PushLogger.log(self.context, tag, "Connection error -> Notification wird trotzdem ausgelöst");
                listener.onResult(true);
            });
        } else {
            listener.onResult(true);
        }
    }

    private boolean isWebClient(String client) {
        // A case-sensitive substring test, so any app name containing desktop anywhere matches.
        return client.contains("desktop") || client.contains("webclient") || client.contains("browser");
    }

    /**
     * Traced cases: ringtone with vibrate gives 2, no ringtone and no vibrate gives 1, and both
     * remaining combinations give -1.
     */
    private int getNotificationType(Uri ringtoneUri, boolean enableVibrate) {
        if (ringtoneUri != null && enableVibrate) {
            return 2;
        } else if (ringtoneUri == null && enableVibrate) {
            return -1;
        } else if (ringtoneUri == null) {
            return 1;
        }
        return -1;
    }

    /**
     * onNotify is the in-app path and onNotifyAfterCheck follows the device check;
     * onNotificationBlocked covers a disabled setting, pending key setup or quiet mode.
     */
    public interface ControlListener {
        void onNotify(int notificationType, Uri ringtoneUri, boolean enableVibrate, EntityType type);

        void onNotifyAfterCheck(int notificationType, Uri ringtoneUri, boolean enableVibrate, EntityType type);

        void onNotificationBlocked();
    }

    private interface BooleanListener {
        void onResult(boolean result);
    }
}
