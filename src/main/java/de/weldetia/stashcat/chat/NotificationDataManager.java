/*
 * Keeps an in-memory map of notifications keyed by id, loads it from the notification API, and
 * reports changes to the UI as events on a lazily created AsyncEventBus. Server fetches run on
 * AsyncTask's thread pool behind the isNotificationsUpdating flag: a fetch that starts while the
 * flag is set returns without requesting anything. Map changes (full replace, insert, remove) are
 * queued on a single-thread data executor, so they apply one at a time in submission order, and
 * each is followed by a recount of unread items that is posted only when the count differs. When
 * encryption is enabled, key-request notifications go through sendMissingKeys, which fetches the
 * requester's public key and missing keys, re-encrypts each key for the requester, uploads it,
 * emits it on the socket and deletes the answered notification. Key-request and reviewed-invite
 * socket events trigger a full refresh.
 */
package de.weldetia.stashcat.chat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.chatlist.NotificationFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.NotificationPlaceholder;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.connection.keys.MissingKey;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.InvitationStatus;
import de.weldetia.stashcat_api.model.enums.MessageType;
import de.weldetia.stashcat_api.model.notfication.Notification;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.requests.encryption.SetMissingKeyData;
import de.weldetia.stashcat_api.requests.notifications.DeleteNotificationData;
import de.weldetia.stashcat_api.requests.notifications.ListNotificationsData;
import de.weldetia.stashcat_api.requests.users.UserIdData;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.spongycastle.util.encoders.Hex;

/**
 * Dieser Singleton dient als Zwischenschicht zwischen dem Datenaustausch mit den APIs und dem UI. Dabei dient er als Auslieferer von
 * Benachrichtigungen an das UI. also, kurz gesagt, aus daten eine UI Reaktion erzeugt.
 */
@SuppressLint("UseSparseArrays")
public enum NotificationDataManager {

    /**
     * The enum constant makes the manager a singleton; its constructor runs once, creating the
     * data executor and subscribing to SocketManager's event bus.
     */
    INSTANCE;
    /**
     * Page size, and the limit used by updateNotifications(boolean) while fewer than this many
     * notifications are held.
     */
    public static final int AMOUNT_TO_LOAD = 20;
    /**
     * Tolerance handed to DateUtils.isOutsideTolerance when a refresh is asked for only if the
     * data is outdated.
     */
    private static final long minDifferenceBetweenUpdates = 60;
    private static final String TAG = "NotificationDataManager";
    /**
     * Public and mutable; it is the limit of a refresh once the map holds at least AMOUNT_TO_LOAD
     * entries, and the default offset of loadMoreNotifications.
     */
    public static int LOAD_MORE_OFFSET = AMOUNT_TO_LOAD;

    /**
     * While false, every full refresh and every insert adds a NotificationPlaceholder both to the
     * map and to the collection being processed.
     */
    public static boolean END_REACHED = false;


    /**
     * Set by a fetch before its request and reset on every exit path, including the outdated check
     * and both callbacks.
     */
    public boolean isNotificationsUpdating = false;
    private static AsyncEventBus eventBus;
    private ExecutorService dataExecutor;

    /**
     * Replaced as a whole by processNotifications and by clear; callers only get copies.
     */
    private Map<Long, Notification> notifications = new HashMap<>();
    /**
     * Starts as null and is reset to null by clear.
     */
    private Date latestUpdate = null;

    /**
     * The last unread count posted, so an event is posted only when a recount differs from it.
     */
    private int unreadNotifications = 0;

    NotificationDataManager() {
        initDataExecutor();
        // register here to listen to the socket events of the SocketManager
        SocketManager.eventBus.register(this);
    }

    /**
     * Returns the eventbus that sends notification events at ui layers.
     *
     * @return AsyncEventBus
     */
    public synchronized static AsyncEventBus getEventBus() {
        // The method is synchronized on the class, so concurrent first calls create one bus; its
        // handlers run on a cached pool whose threads are numbered by the name format.
        if (eventBus == null) {
            ThreadFactoryBuilder threadFactory = new ThreadFactoryBuilder();
            threadFactory.setNameFormat("NotificationDataManager-event-thread-%d");
            ExecutorService executor = Executors.newCachedThreadPool(threadFactory.build());
            eventBus = new AsyncEventBus(executor);
        }
        return eventBus;
    }

    private void initDataExecutor() {
        ThreadFactoryBuilder threadFactory = new ThreadFactoryBuilder();
        threadFactory.setNameFormat("NotificationDataManager-data-thread-%d");
        // One worker thread means the queued map tasks never run concurrently with each other.
        dataExecutor = Executors.newSingleThreadExecutor(threadFactory.build());
    }


    public ArrayList<Notification> getNotificationsArray() {
        // A snapshot copy; HashMap gives its values in no defined order.
        return new ArrayList<>(notifications.values());
    }

    public Map getNotificationsMap() {
        return new HashMap<>(notifications);
    }


    public int getUnreadNotifications() {
        return unreadNotifications;
    }

    /**
     * Leert den Speicher dieses Managers.
     */
    public void clear() {
        // The old executor is kept aside and a new one is created before shutdownNow, so work
        // queued after clear lands on a live executor while pending old tasks are dropped and
        // running ones are interrupted.
        ExecutorService executor = dataExecutor;

        initDataExecutor();
        executor.shutdownNow();

        notifications = new HashMap<>();
        latestUpdate = null;

        isNotificationsUpdating = false;

        unreadNotifications = 0;
        // Posted unconditionally, so listeners see zero even when the count was already zero.
        getEventBus().post(new UnreadNotificationsChangedEvent(0));
    }

    /**
     * Fragt die aktuelle Notification Liste vom Server ab
     *
     * @param onlyIfOutdated - If the flag is set, the local notifications are only refreshed when the latest update
     *                       is older than minDifferenceBetweenUpdates.
     */
    public void updateNotifications(boolean onlyIfOutdated) {
        int offset = 0;
        int loadMoreOffset = 0;
        // With 0 or 5 entries the limit is 20; with 25 entries it is LOAD_MORE_OFFSET, which
        // starts at 20. The size==0 case is already covered by size < AMOUNT_TO_LOAD.
        loadMoreOffset = (notifications.size() == 0 || notifications.size() < AMOUNT_TO_LOAD) ? AMOUNT_TO_LOAD : LOAD_MORE_OFFSET;
        // Offset 0 fetches from the first page, and processNotifications then replaces the whole
        // map with the result.
        updateNotifications(onlyIfOutdated, offset, loadMoreOffset);
    }

    public void updateNotifications(final boolean onlyIfOutdated, int offset, int limit) {
        NotificationDataManager manager = this;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (manager.isNotificationsUpdating) {
                return;
            }
            manager.isNotificationsUpdating = true;

            /* don't update, if our information is not older than minDifferenceBetweenUpdates */
            if (onlyIfOutdated) {
                // A recent enough latestUpdate ends the task, and the flag is cleared first so
                // later refreshes are not blocked.
                if (DateUtils.isOutsideTolerance(manager.latestUpdate, new Date(), minDifferenceBetweenUpdates) == false) {
                    manager.isNotificationsUpdating = false;
                    return;
                }
            }

            // The constructor takes the limit first, then the offset.
            ListNotificationsData request = new ListNotificationsData(limit, offset);
            ApiProvider.getApi().getNotificationApi().getNotifications(request, notifications -> {
                manager.processNotifications(notifications);
                manager.isNotificationsUpdating = false;
            }, error -> {
                manager.isNotificationsUpdating = false;
                // A login-needed error ends silently; any other error posts
                // NotificationsUpdateFinishedEvent so listeners learn the fetch stopped.
                if (error.getCode() == ErrorCode.LOGIN_NEEDED_ERROR.getValue()) {
                    return;
                }
                manager.signaliseNotificationUpdateFinished();
            });
        });
    }

    public void loadMoreNotifications(final NotificationFragment.OnMoreNotificationsLoadedListener listener) {
        loadMoreNotifications(listener, LOAD_MORE_OFFSET);
    }

    public void loadMoreNotifications(final NotificationFragment.OnMoreNotificationsLoadedListener listener, int offset) {
        NotificationDataManager manager = this;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (manager.isNotificationsUpdating) {
                return;
            }
            manager.isNotificationsUpdating = true;

            // The page size is the literal 20, which equals AMOUNT_TO_LOAD.
            ListNotificationsData request = new ListNotificationsData(20, offset);
            ApiProvider.getApi().getNotificationApi().getNotifications(request, notifications -> {
                // Inserting rather than replacing keeps the entries already loaded and adds only
                // ids not yet present.
                manager.insertNotifications(notifications);
                manager.isNotificationsUpdating = false;
                // Tells the fragment how many items came back and at which offset; on error it
                // gets only the offset through onLoaded.
                listener.onRangeLoaded( notifications.size(), offset);
            }, error -> {
                manager.signaliseNotificationUpdateFinished();
                manager.isNotificationsUpdating = false;
                listener.onLoaded(offset);
            });
        });
    }

    public void insertNotifications(final Collection<Notification> newNotifications) {
        NotificationDataManager manager = this;
        dataExecutor.execute(() -> {
                // The placeholder is added with raw casts, which also mutates the caller's
                // collection, so that collection must accept add; insertNotification passes a
                // fresh ArrayList, so one notification becomes a two-item loop when END_REACHED is
                // false.
                if (!END_REACHED) {
                    ChangeableBaseModel<Notification> placeholder = new NotificationPlaceholder();
                    ((Map) manager.notifications).put(placeholder.getId(), placeholder);
                    ((Collection) newNotifications).add(placeholder);
                }

            for (final Notification newNotification : newNotifications) {
                final long notificationId = newNotification.getId();
                // An id that is already present keeps its existing object and posts no insert
                // event, but the key-request handling below still runs for it.
                if (!manager.notifications.containsKey(notificationId)) {
                    manager.notifications.put(notificationId, newNotification);
                    manager.signaliseNotificationInserted(newNotification);
                }
                // Each key request in the batch starts sendMissingKeys with no listener, whether
                // or not it was new.
                if (App.getAppComponent().getAppearanceSettings().isEncryptionEnabled()) {
                    if (newNotification.getType() == MessageType.KEY_REQUEST) {

                        manager.sendMissingKeys(newNotification.getId(), newNotification.getUser(), null);
                    }
                }
                // The recount runs once per element, so one batch can post several unread-count
                // events.
                manager.signaliseUnreadNotificationsIfChanged();
            }
        });
    }

    public void insertNotification(final Notification newNotification) {
        ArrayList<Notification> array = new ArrayList<>(1);
        array.add(newNotification);
        insertNotifications(array);
    }

    public void removeNotification(final long id) {
        NotificationDataManager manager = this;
        dataExecutor.execute(() -> {
            // Only an id that is present is removed, and the removal event carries the object that
            // was stored.
            if (manager.notifications.containsKey(id)) {
                final Notification removed = manager.notifications.get(id);
                manager.notifications.remove(id);
                manager.signaliseNotificationRemoved(removed);
                manager.signaliseUnreadNotificationsIfChanged();
            }
        });
    }

    private void processNotifications(final Collection<Notification> allNotifications) {
        NotificationDataManager manager = this;

        // get too many datas? Don't use the main thread, please
        dataExecutor.execute(() -> {
            // A new map is built so that entries missing from the server response drop out once
            // the reference is swapped; the placeholder put into the old map reaches the new one
            // through allNotifications.
            Map<Long, Notification> newNotifications = new HashMap<>();
            if (!END_REACHED) {
                ChangeableBaseModel<Notification> placeholder = new NotificationPlaceholder();
                ((Map) manager.notifications).put(placeholder.getId(), placeholder);
                ((Collection) allNotifications).add(placeholder);
            }
            for (final Notification notification : allNotifications) {
                newNotifications.put(notification.getId(), notification);
            }
            manager.notifications = newNotifications;

            // Listeners get the finished event first, then the full collection including any
            // placeholder, then the unread count if it changed.
            manager.signaliseNotificationUpdateFinished();

            manager.signaliseNotificationsUpdated(allNotifications);
            manager.signaliseUnreadNotificationsIfChanged();

            if (App.getAppComponent().getAppearanceSettings().isEncryptionEnabled()) {
                // Iterates the freshly swapped map, so every key request on the server list is
                // answered again after each refresh.
                for (final Notification oldNotification : manager.notifications.values()) {

                    if (oldNotification.getType() == MessageType.KEY_REQUEST) {

                        manager.sendMissingKeys(oldNotification.getId(), oldNotification.getUser(), null);
                    }

                }
            }
        });
    }


    /**
     * Counts invites whose content is present with status OPEN, plus every key request; for an
     * open invite, a closed invite and a key request the result is 2.
     */
    private int getUnreadNotificationCount(final ArrayList<Notification> notifications) {
        int count = 0;
        for (final Notification notification : notifications) {
            if ((notification.getType() == MessageType.INVITE && notification.getContent() != null && notification.getContent().getStatus() == InvitationStatus
                .OPEN) || notification.getType() == MessageType.KEY_REQUEST) {
                count++;
            }
        }
        return count;
    }

    public void sendMissingKeys(final long notificationId, final User user, final NoUserPublicKeyListener listener) {
        // A missing user ends the call before any request is made and reports it through the
        // listener when one is given.
        if (user == null) {
            StashLogger.warn(TAG, "sendMissingKeys - user is null ");
            if (listener != null) {
                listener.onNoPublicKey();
            }
            return;
        }
        NotificationDataManager manager = this;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

            // The same user-id request is reused for the user-info call and the missing-keys call.
            UserIdData request = new UserIdData(user.getId());

            ApiProvider.getApi().getUserApi().getUserInfo(request, (info, pKey) -> {
                // An empty public key aborts, because no key could be encrypted for this user.
                if (pKey.isEmpty()) {
                    StashLogger.warn(TAG, "sendMissingKeys - userhas no public key");
                    if (listener != null) {
                        listener.onNoPublicKey();
                    }
                    return;
                }
                ApiProvider.getApi().getEncryptionApi().getMissingKeys(request, missingKeys -> {
                    for (int i = 0; i < missingKeys.size(); ++i) {
                        MissingKey key = missingKeys.get(i);
                        // Each missing key is decrypted with the local private key and then
                        // re-encrypted for the requester in encryptChatKey, which fetches the user
                        // info again.
                        key.decrypt(App.getAppComponent().getKeyManager().getPrivateKey());
                        manager.encryptChatKey(notificationId, key, user);
                    }
                    // An empty list means nothing is left to send, so the request notification is
                    // deleted right away.
                    if (missingKeys.size() == 0) {
                        manager.deleteAnsweredNotification(notificationId);
                    }
                }, ComponentUtils::handleApiError);
            }, ComponentUtils::handleApiError);

        });
    }

    private void encryptChatKey(final long notificationId, final MissingKey key, final User user) {
        NotificationDataManager manager = this;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            UserIdData request = new UserIdData(user.getId());
            ApiProvider.getApi().getUserApi().getUserInfo(request, (info, pKey) -> {
                if (pKey.isEmpty()) {
                    StashLogger.warn(TAG, "encryptChatKey - userhas no public key");
                    return;
                }
                // The PEM string is parsed into a PublicKey; a null result is caught by the check
                // below.
                PublicKey pkey = (PublicKey) CryptoUtils.importKeyFromPem(pKey, CryptoUtils.keyTypes.publicKey);

                if (pkey == null || key.getKey() == null || key.getKey().isEmpty()) {
                    StashLogger.error(TAG, "pKey = null");
                } else {
                    // The chat key is hex-decoded, encrypted with the requester's public key and
                    // returned as a Base64 string; an empty string stops the upload.
                    String base64String = BaseChat.encryptKey(pkey, Hex.decode(key.getKey()));
                    if (base64String.isEmpty()) {
                        StashLogger.error(TAG, "base64string empty");
                        return;
                    }
                    manager.setMissingKey(notificationId, user, key.getType(), key.getId(), base64String);
                }
            }, ComponentUtils::handleApiError);

        });
    }

    private void setMissingKey(final long notificationId, final User user, final EntityType entityType, final long entityId, final String encryptedkey) {

        // The encrypted key is addressed to the requesting user's id.
        ChannelKey channelKey = new ChannelKey(user.getId(), encryptedkey);
        SetMissingKeyData request = new SetMissingKeyData(entityType, entityId, channelKey);

        NotificationDataManager manager = this;

        ApiProvider.getApi().getEncryptionApi().setMissingKey(request, (result) -> {
            if (result) {
                // After the server accepts the key it is also emitted to the user's socket, and
                // the notification is deleted; with several missing keys this runs once per key.
                SocketManager.emitToSocket(entityType, entityId, encryptedkey, user.getSocketId());
                manager.deleteAnsweredNotification(notificationId);
                StashLogger.verbose(TAG, "Key Setted");
            } else {
                StashLogger.verbose(TAG, "Fail Key Setted");
            }
        }, ComponentUtils::handleApiError);

    }


    public void deleteAnsweredNotification(final long id) {

        DeleteNotificationData request = new DeleteNotificationData(id);
        NotificationDataManager manager = this;
        // The local entry is removed only after the server confirms the deletion with true.
        ApiProvider.getApi().getNotificationApi().deleteNotification(request, (v) -> {
            if (v) {
                manager.removeNotification(id);
            }

        }, ComponentUtils::handleApiError);

    }

    /**
     * Helper Method um den Update Stop vom Server an die App zu melden.
     */
    void signaliseNotificationUpdateFinished() {
        getEventBus().post(new NotificationsUpdateFinishedEvent());
    }

    /**
     * Helper Method um die aktualisierten Notifications an die App zu melden.
     */
    void signaliseNotificationsUpdated(final Collection<Notification> notifications) {
        getEventBus().post(new NotificationsUpdatedEvent(notifications));
    }

    void signaliseNotificationInserted(final Notification notification) {
        getEventBus().post(new NotificationInsertedEvent(notification));
    }

    void signaliseNotificationRemoved(final Notification notification) {
        getEventBus().post(new NotificationRemovedEvent(notification));
    }

    void signaliseUnreadNotificationsIfChanged() {
        // Counts over a snapshot of the map and posts only when the value differs from the last
        // one posted.
        int newUnreadNotifications = getUnreadNotificationCount(getNotificationsArray());
        if (newUnreadNotifications != unreadNotifications) {
            unreadNotifications = newUnreadNotifications;
            getEventBus().post(new UnreadNotificationsChangedEvent(newUnreadNotifications));
        }
    }

    // start socket event receiver
    @Subscribe
    public void onKeyRequested(SocketEvents.KeyRequested onKeyRequested) {
        // A key request forces a refresh that ignores the time tolerance.
        updateNotifications(false);
    }

    @Subscribe
    public void onReceiveInvite(SocketEvents.ReviewedInvite onReviewedInvite) {
        updateNotifications(false);
    }

    // end socket event receiver

    public static interface NoUserPublicKeyListener {

        /**
         * Called when the requesting user is null or has no public key.
         */
        void onNoPublicKey();
    }

    /**
     * The event classes have private constructors, so only this manager creates them; subscribers
     * tell them apart by type.
     */
    public class NotificationsUpdateFinishedEvent {
        private NotificationsUpdateFinishedEvent() {

        }
    }

    public class NotificationsUpdatedEvent {
        Collection<Notification> notifications;

        private NotificationsUpdatedEvent(final Collection<Notification> notifications) {
            this.notifications = notifications;
        }

        /**
         * Returns the same collection that was posted, including a placeholder when one was added.
         */
        public Collection<Notification> getNotifications() {
            return notifications;
        }
    }

    public class NotificationInsertedEvent {
        Notification notification;

        private NotificationInsertedEvent(final Notification notification) {
            this.notification = notification;
        }

        public Notification getNotification() {
            return notification;
        }
    }

    public class NotificationRemovedEvent {
        Notification notification;

        private NotificationRemovedEvent(final Notification notification) {
            this.notification = notification;
        }

        public Notification getNotification() {
            return notification;
        }
    }

    public class UnreadNotificationsChangedEvent {
        int count;

        private UnreadNotificationsChangedEvent(final int count) {
            this.count = count;
        }

        public int getCount() {
            // The unread count after the change, or zero after clear.
            return count;
        }
    }

}
