package de.weldetia.stashcat.customs;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.ChatBadgeMode;

import java.util.concurrent.Executors;

/**
 * Publishes the count shown in the badge beside the home button of an open chat. It listens to
 * the unread counts of the chat and notification managers and posts an
 * {@link UnreadChangedForBadgeEvent} whenever one of them changes.
 */
public enum UnreadBadgeEventPublisher {
    /**
     * Any first use of this class, even of eventBus alone, creates INSTANCE and so registers the
     * subscriptions.
     */
    INSTANCE;

    /**
     * The chat screens register here; events are delivered on a cached thread pool, so
     * subscribers switch to the UI thread themselves.
     */
    public static final AsyncEventBus eventBus = new AsyncEventBus(Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setNameFormat("UnreadBadgeEventPublisher-event-thread-%d").build()));

    /**
     * Subscribes to both managers' buses; no unregister is shown, so it stays subscribed.
     */
    UnreadBadgeEventPublisher() {
        ChatManager.getEventBus().register(this);
        NotificationDataManager.getEventBus().register(this);
    }

    @Subscribe
    public void onUnreadChannelsChanged(ChatManager.UnreadChannelsChangedEvent event) {
        postUnread();
    }

    @Subscribe
    public void onUnreadConversationsChanged(ChatManager.UnreadConversationsChangedEvent event) {
        postUnread();
    }

    @Subscribe
    public void onUnreadNotificationsChanged(NotificationDataManager.UnreadNotificationsChangedEvent event) {
        postUnread();
    }

    /**
     * Posts the current counts. In the SECTION mode a channel shows the unread channels and any
     * other chat the unread conversations; ALL shows both together in every chat, and
     * ALL_WITH_NOTIFICATION adds the unread notifications.
     */
    public void postUnread() {
        int unreadChannels = ChatManager.INSTANCE.getUnreadChannels();
        int unreadConversations = ChatManager.INSTANCE.getUnreadConversations();
        // The mode is read on every post, so a settings change takes effect at the next count
        // change.
        ChatBadgeMode mode = App.getAppComponent().getUiSettings().getBadgeChatSource();

        int primaryCount;
        int secondaryCount;
        if (mode == ChatBadgeMode.ALL_WITH_NOTIFICATION) {
            // For example, 2 unread channels, 3 unread conversations and 1 notification give 6 for
            // both counts.
            primaryCount = unreadChannels + unreadConversations + NotificationDataManager.INSTANCE.getUnreadNotifications();
            secondaryCount = primaryCount;
        } else if (mode == ChatBadgeMode.ALL) {
            primaryCount = unreadChannels + unreadConversations;
            secondaryCount = primaryCount;
        } else {
            // Any mode other than the two above keeps the counts apart, e.g. 2 for channels and 3
            // for conversations.
            primaryCount = unreadChannels;
            secondaryCount = unreadConversations;
        }
        // Posted on every change event, even when the counts are unchanged; delivery is
        // asynchronous.
        eventBus.post(new UnreadChangedForBadgeEvent(primaryCount, secondaryCount));
    }

    /**
     * The primary count is meant for channels, the secondary count for conversations.
     */
    public static class UnreadChangedForBadgeEvent {
        private final int primaryCount;
        private final int secondaryCount;

        UnreadChangedForBadgeEvent(int primaryCount, int secondaryCount) {
            this.primaryCount = primaryCount;
            this.secondaryCount = secondaryCount;
        }

        public int getPrimaryCount() {
            return primaryCount;
        }

        public int getSecondaryCount() {
            return secondaryCount;
        }
    }
}
