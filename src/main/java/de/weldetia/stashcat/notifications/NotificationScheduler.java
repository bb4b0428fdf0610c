/*
 * Handles a message received by push. Read messages are reported handled at once; for unread ones
 * the chat is taken locally or fetched from the server, the message is decrypted and stored when a
 * key is found, and the chat is updated. An unread message from another user, with push enabled
 * and the app not running, marks its chat as notified and schedules a display. The display runs
 * 500 ms later, reads pending notifications and unhandled hash refs from the database on a pool
 * thread and builds one grouped notification. Each call overwrites callback, context and
 * isAppRunning, which the shared runnable reads when it runs.
 */
package de.weldetia.stashcat.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import de.weldetia.stashcat.customs.UnreadBadgeEventPublisher;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.database.NotificationDao;
import de.weldetia.stashcat.database.UnhandledHashDao;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.gcm.PushLogger;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.ChatRef;
import de.weldetia.stashcat.settings2.NotificationSettings;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;

/**
 * Der NotificationScheduler wird beim empfangen einer Push-Nachricht aufgerufen. Der NotificationScheduler
 * aktualisiert den Chat im Hintergrund und zeigt ggf. die Notifikation nach angemessener Zeit an.
 * Außerdem wird über den Status des Push-Prozesses per Callback berichtet
 */
public class NotificationScheduler {

    private String tag = getClass().getSimpleName();
    /**
     * Overwritten by each updateChatAndNotify call; the delayed runnable reports to whichever
     * callback is current when it runs.
     */
    private HandledPushMessage pendingCallback;
    private boolean isAppRunning;
    private Context context;
    private Handler handler;
    /**
     * The handler runs this on the main thread, and it at once moves the database reads to
     * AsyncTask's pool.
     */
    private Runnable showRunnable = () -> AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
        NotificationDao notiDb = new NotificationDao(context);
        ArrayList<NotificationDao.NotificationModel> notifications = notiDb.getNotifications();
        UnhandledHashDao unhandledDb = new UnhandledHashDao(context);
        ArrayList<ChatRef> unhandledHashChatRefs = unhandledDb.getUnhandledHashes();

        // && binds tighter than ||, so this is (both lists empty) || isAppRunning; example: 0
        // notifications, 2 unhandled refs and the app not running lead to showing.
        if (notifications.size() == 0 && unhandledHashChatRefs.size() == 0 || isAppRunning) {
            String msg = "kein Notification --> notifications.size == " + notifications.size() + " isAppRunning = " + isAppRunning;
            StashLogger.debug(tag, msg);
            PushLogger.log(context, tag, msg);
        } else {
            StashLogger.debug(tag, "showNotifications");
            PushLogger.log(context, tag, "showNotifications");
            // The builder's constructor does the work; the instance is not kept.
            new GroupedNotificationBuilder(context, notifications, unhandledHashChatRefs);

            // The callback fires only when a notification is built; the skip branch above doesn't
            // call it.
            if (pendingCallback != null) {
                pendingCallback.onHandled(true);
            }
        }
    });

    public NotificationScheduler(Context context) {
        // Bound to the main looper whatever thread constructs the scheduler.
        handler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    /**
     * Der NotificationScheduler nimmt hier eine neue Push-Nachricht zum anzeigen entgegen.
     */
    public void updateChatAndNotify(Message message, HandledPushMessage callback, Context context, boolean isAppRunning) {
        this.pendingCallback = callback;
        this.context = context;
        this.isAppRunning = isAppRunning;
        String msg = "\n\tChat ID = " + message.getTargetId() +
                "\n\tChat Type = " + message.getTargetType().getText() +
                "\n\tMessage-ID: " + message.getId() +
                "\n\tMessage-Date: " + DateUtils.formatDateTime(App.getAppContext(), message.getTime()) +
                "\n\tUnread: " + message.isUnread()
                ;
        StashLogger.info(tag, msg);
        PushLogger.log(context, tag, msg);

        // The callback receives true here without any chat update.
        if (!message.isUnread()) { // Nur ungelesene Nachrichten werden oben angezeigt
            if (pendingCallback != null) {
                pendingCallback.onHandled(true);
            }
            return;
        }
        // A chat found locally passes needUpate = true; the server path passes false, so a fetched
        // non-null chat skips updateChat.
        BaseChat chatData = ChatManager.INSTANCE.getChatLocal(message.getTargetId(), message.getTargetType());
        UnreadBadgeEventPublisher unreadBadgePublisher = UnreadBadgeEventPublisher.INSTANCE;
        if (chatData != null) {
            updateChatAndNotify(chatData, message, true);
        } else {
            ChatManager.INSTANCE.updateChatFromServer(message.getTargetType(), message.getTargetId(), chat -> updateChatAndNotify(chat, message, false));

        }
    }

    private void updateChatAndNotify(BaseChat chatData, Message message, boolean needUpate) {
        StashLogger.debug(tag, "Channel Data updated");
        long chatId = message.getTargetId();
        EntityType chatType = message.getTargetType();

        if (message.isEncrypted()) {
            // With no cached key, the chat's key is decrypted with the user's private key and, if
            // non-empty, stored asynchronously.
            String key = ChatManager.INSTANCE.getEncryptionKey(chatType, chatId);
            if ((key == null || key.isEmpty()) && chatData != null) {
                UserInformation userInformation = App.getAppComponent().getAuthSettings();
                key = chatData.getDecryptedKey(userInformation.getPrivateKey());
                if (key != null && !key.isEmpty()) {
                    ChatManager.INSTANCE.updateEncryptionKeyAsync(chatData);
                }
            }
            // Without a key the message stays encrypted and is not inserted.
            if (key != null && !key.isEmpty()) {
                message.decrypt(key);
                MessageManager.INSTANCE.insertMessage(message);
            }
        }
        // Example: local chat → true → updated; server chat non-null → false → skipped; server
        // returned null → updated.
        if (needUpate || chatData == null) {
            ChatManager.INSTANCE.updateChat(message);
        }
        if (message.isUnread()) {
            notifyIfNeeded(message);
        } else {
            if (pendingCallback != null) {
                pendingCallback.onHandled(true);
            }
        }
    }

    private void notifyIfNeeded(Message message) {
        // Push must be enabled, the sender must be someone else and the app not running; otherwise
        // nothing is scheduled and the callback is not called.
        if (new NotificationSettings(context).getPushEnabled() && isNewMessage(message)
                && !isAppRunning) {
            NotificationDao notificationDao = new NotificationDao(context);
            // The chat is marked before the delayed display reads the notification DAO.
            notificationDao.markChatAsNotificated(message.getTargetType(), message.getTargetId());
            scheduleShow();
        }
    }

    /**
     * Uses isAppRunning from the most recent updateChatAndNotify call; it stays false until such a
     * call sets it.
     */
    public void onAppBackground() {
        if (new NotificationSettings(context).getPushEnabled() && !isAppRunning) {
            scheduleShow();
        }
    }

    /**
     * Diese Methode sorg nur dafür, dass die Benachrichtigungen mit einer Verzögerung angezeigt werden.
     */
    private void scheduleShow() {
        // Removing first debounces: two pushes 200 ms apart give one display 500 ms after the
        // second.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 500);
    }


    // ========================================
    // Helpers
    // ========================================

    /**
     * Check that the message was not sent by the current user
     */
    private boolean isNewMessage(Message message) {
        // Compared with the stored current user's ID, so the user's own messages never notify.
        return message.getSenderId() != new UserInformation(context).getUserId();
    }

    // ========================================
    // Callbacks
    // ========================================

    /**
     * Erstellt einen Callback für das behandeln einer Push-Notification
     */
    public interface HandledPushMessage {
        /**
         * @param success Wenn das behandeln der Push-Notification erfolgreich war true, ansonsten false
         */
        void onHandled(boolean success);
    }

}
