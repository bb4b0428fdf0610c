/*
 * Keeps the latest message of each channel and conversation in memory, stores messages in the
 * local database, and loads them from the database or the server, posting the results as events.
 * Page reads run on a fixed read pool, and writes queued on the single-thread write executor run
 * in submission order. Server requests run on the AsyncTask pool and pass through decryption, the
 * caller's LoadListener and processMessages. The two last-message maps are shared state guarded by
 * the enum instance's monitor. Socket, settings and send-service events arrive through @Subscribe
 * handlers registered in the constructor, and results leave through the lazily built
 * AsyncEventBus.
 */
package de.weldetia.stashcat.chat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.database.MessageDatabase;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.notifications.MessageNotification;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.enums.DeliveryStatus;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.MessageKind;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.request.conversation.MessageListRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Enum with one constant, so INSTANCE is the single shared manager and its constructor runs once,
 * on first use of the enum.
 */
@SuppressLint ("UseSparseArrays")
public enum MessageManager {
    INSTANCE;

    static final String TAG = MessageManager.class.getSimpleName();
    // Fixed pool for database reads and page loads, sized in the static block.
    private static ExecutorService messageReadDataManagerExecutor;
    // Single thread, so write tasks queued here (saves, deletes, read marks, key-update rewrites)
    // run one at a time in submission order.
    private static ExecutorService messageWriteManagerExecutor;
    private static AsyncEventBus eventBus;

    static {
        // Roughly half the cores, rounded up: 4 cores give (4+1)/2 = 2 threads and 1 core gives 1,
        // so the pool always has at least one thread.
        int threadCount = (Runtime.getRuntime().availableProcessors() + 1) / 2;

        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat(TAG + "-data-thread-%d");
        messageReadDataManagerExecutor = Executors.newFixedThreadPool(threadCount, threadFactoryBuilder.build());

        ThreadFactoryBuilder threadFactoryBuilder2 = new ThreadFactoryBuilder();
        threadFactoryBuilder2.setNameFormat(TAG + "-data-thread-%d");
        messageWriteManagerExecutor = Executors.newSingleThreadExecutor(threadFactoryBuilder2.build());
    }

    // Synchronized so that concurrent first callers build only one bus; subscribers are invoked on
    // threads of the cached pool rather than on the thread that posts.
    public static synchronized AsyncEventBus getEventBus() {
        if (eventBus == null) {

            ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
            threadFactoryBuilder.setNameFormat(TAG + "-event-thread-%d");

            ExecutorService executorService = Executors.newCachedThreadPool(threadFactoryBuilder.build());
            eventBus = new AsyncEventBus(executorService);
        }
        return eventBus;
    }

    // Latest known message per channel id; read and written only inside synchronized methods or
    // synchronized (this) blocks.
    private HashMap<Long, Message> lastChannelMessages = new HashMap<>();
    // Conversations get their own map, because every lookup is keyed by type and id together.
    private HashMap<Long, Message> lastConversationMessages = new HashMap<>();
    // Told the current count of pending server downloads each time it changes, when set.
    private MessageDownloadActionsCountListener messageDownloadActionsCountListener = null;
    // Count of server downloads started but not finished: raised before a request is scheduled and
    // lowered in its success or error callback.
    private long messagesToDownload = 0;
    // Set only after initFromDB has filled the caches; until then getLastMessage starts no
    // database or server fallback.
    private boolean finishedDBLoading = false;

    //region Events

    public class MessagesLoadedEvent {
        private MessagesLoadedEvent() {
        }
    }

    public abstract class StartLoadingEvent {
    }


    public abstract class FinishLoadingEvent {
    }

    // Base for events carrying one message; subscribers receive the same Message object that was
    // posted.
    private abstract class MessageEvent {
        Message message;

        private MessageEvent(Message message) {
            this.message = message;
        }


        //region GETTER
        public Message getMessage() {
            return message;
        }
        //endregion
    }

    public class MessageUpdatedEvent extends MessageEvent {

        private MessageUpdatedEvent(Message message) {
            super(message);
        }
    }

    private abstract class MessagesEvent {
        private Collection<Message> messages;

        private MessagesEvent(Collection<Message> messages) {
            this.messages = messages;
        }

        //region GETTER
        public ArrayList<Message> getMessages() {
            // Returns a fresh list on every call, so a subscriber that reorders or removes entries
            // doesn't change what other subscribers see; the Message objects themselves are
            // shared.
            return new ArrayList<>(messages);
        }
        //endregion
    }

    // Carries the messages loaded around a target message and the index of that message within
    // them, as found by jumpToMessage.
    public class MessagesLoadedToJump extends MessagesEvent {
        private int position;

        private MessagesLoadedToJump(ArrayList<Message> messages, int position) {
            super(messages);
            this.position = position;
        }

        //region GETTER
        public int getPosition() {
            return position;
        }
        //endregion
    }

    public class MessagesUpdatedEvent extends MessagesEvent {

        private MessagesUpdatedEvent(ArrayList<Message> messages) {
            super(messages);
        }
    }

    public class LastMessageChangedEvent extends MessageEvent {
        LastMessageChangedEvent(Message message) {
            super(message);
        }
    }
    //endregion

    //region Konstanten

    public final static int messageBlockSize = 60;
    //endregion

    MessageManager() {
        // Subscriptions are made before initFromDB starts its background load.
        SocketManager.eventBus.register(this);
        SettingsManager.register(this);
        SendService.eventBus.register(this);
        initFromDB();
    }

    public void initFromDB() {
        // Runs off the caller's thread; the flag is set last, so getLastMessage falls back to the
        // database only after the bulk load has reached the caches.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Collection<Message> messages = getLastMessagesFromDB();
            insertLastMessages(messages);
            signalizeMessagesLoaded();
            finishedDBLoading = true;
        });
    }

    // Sorts each message into the map for its target type; other target types are ignored, and a
    // later message for the same id replaces an earlier one.
    private synchronized void insertLastMessages(Collection<Message> messages) {
        for (Message pjMessage : messages) {
            switch (pjMessage.getTargetType()) {
                case Channel: {
                    lastChannelMessages.put(pjMessage.getTargetId(), pjMessage);
                    break;
                }
                case Conversation: {
                    lastConversationMessages.put(pjMessage.getTargetId(), pjMessage);
                    break;
                }
            }
        }
    }

    // Swaps in new empty maps instead of clearing the old ones.
    public synchronized void clear() {
        this.lastConversationMessages = new HashMap<>();
        this.lastChannelMessages = new HashMap<>();
    }

    // Wraps one message in a list, so single and batch updates share the same replacement rules.
    private void updateLastMessage(Message message) {
        ArrayList<Message> list = new ArrayList<>(1);
        list.add(message);
        updateLastMessage(list);
    }

    // Only the last message that replaced a cache entry is announced, so a batch touching three
    // chats posts a single LastMessageChangedEvent, for the last of them.
    private synchronized void updateLastMessage(ArrayList<Message> messages) {
        Message signalMessage = null;

        for (Message message : messages) {
            if (!isValidLastMessage(message)) {
                continue;
            }
            Message oldMessage = getLastCachedMessage(message.getTargetId(), message.getTargetType());
            // A message replaces the cached one when none is cached, when it is strictly newer,
            // when the cached one has type NONE, or when both share a microDate and only the
            // cached one is encrypted. For example, a cached encrypted message at time t is
            // replaced by a plaintext one at the same t, while an older message is kept out unless
            // the cached entry has type NONE.
            if (oldMessage == null || (message.getMicroDate() != null && message.getMicroDate().after(oldMessage.getMicroDate()))
                    || oldMessage.getType() == ContentType.NONE
                    || (message.getMicroDate() != null && message.getMicroDate().equals(oldMessage.getMicroDate()) && !message.isEncrypted() && oldMessage.isEncrypted())) {
                // Decrypted with the chat key held by ChatManager before it enters the cache; it
                // is stored even if decryption fails.
                decryptIfNeeded(message, false);
                switch (message.getTargetType()) {
                    case Conversation: {
                        lastConversationMessages.put(message.getTargetId(), message);
                        break;
                    }
                    case Channel: {
                        lastChannelMessages.put(message.getTargetId(), message);
                        break;
                    }
                }

                signalMessage = message;
            }
        }

        if (signalMessage != null) {
            signalizeLastMessageChanged(signalMessage);
        }
    }

    // Fetches new messages for newChat in the background only when its last action moved forward
    // and the cached last message's microDate lies outside the DateUtils tolerance of 1 from that
    // action; with nothing cached, nothing is fetched.
    public void updateLastMessageIfNewer(BaseChat oldChat, BaseChat newChat) {
        Message oldMessage = getLastCachedMessage(newChat.getId(), newChat.getModelType());
        Date oldChatLastActionDate = oldChat.getLastAction();
        Date newChatLastActionDate = newChat.getLastAction();
        boolean chatIsNewer = false;
        // Newer when both dates exist and the old one is earlier, or when only the new one exists.
        if (oldChatLastActionDate != null && newChatLastActionDate != null) {
            chatIsNewer = oldChatLastActionDate.before(newChatLastActionDate);
        } else if (newChatLastActionDate != null) {
            chatIsNewer = true;
        }

        if (chatIsNewer && oldMessage != null && DateUtils.isOutsideTolerance(oldMessage.getMicroDate(), newChatLastActionDate, 1)) {
            getMessagesFromServerWithASYNC(newChat, false, null);
        }
    }

    // Returns null when the id isn't cached or the type is neither Channel nor Conversation.
    public synchronized Message getLastCachedMessage(long messageChatId, EntityType messageChatType) {
        switch (messageChatType) {
            case Channel: {
                if (lastChannelMessages.containsKey(messageChatId)) {
                    return lastChannelMessages.get(messageChatId);
                }
                break;
            }
            case Conversation: {
                if (lastConversationMessages.containsKey(messageChatId)) {
                    return lastConversationMessages.get(messageChatId);
                }
                break;
            }
        }
        return null;
    }

    // A message qualifies when it is non-null, of kind MESSAGE, and has text, at least one file, a
    // valid location or content type NONE; an empty-text message of kind MESSAGE with one file
    // qualifies, and one of any other kind doesn't.
    public static boolean isValidLastMessage(Message message) {
        return message != null
                && (!message.getText().isEmpty()
                || (message.getFiles().size() >= 1
                || message.getLocation().isValid())
                || message.getType() == ContentType.NONE)
                && message.getKind() != null
                && message.getKind() == MessageKind.MESSAGE;
    }

    /**
     * @param chat aus der die letzte Nachricht angefordert wird.
     * @return Gibt bereits entschlüsselt aus, wenn das gewünschte Element bereits
     * gecached wurde, alternativ wird es nachträglich versucht zu
     * entschlüsseln und es gibt null als Ergebnis.
     */
    public Message getLastMessage(BaseChat chat) {
        // Returns the cached entry at once, possibly null. When it is missing or doesn't qualify
        // and the bulk load is done, a read-pool task tries the database and then a preview fetch
        // from the server, and any result arrives later through LastMessageChangedEvent.
        Message jMessage = getLastCachedMessage(chat.getId(), chat.getModelType());
        if (!isValidLastMessage(jMessage)) {
            if (finishedDBLoading) {
                messageReadDataManagerExecutor.execute(() -> {
                    Message message = getLastMessageFromDB(chat.getId(), chat.getModelType());
                    if (!isValidLastMessage(message)) {
                        getNewMessages(chat, true, new PlaceholderMessageListener(this, chat));
                    } else {
                        decryptIfNeeded(message, chat, false);
                        updateLastMessage(message);
                    }
                });
            }
        }
        // An encrypted cached entry is decrypted on a copy, so the shared cached object isn't
        // altered here. Because isManaged is true, a copy unlocked with the chat's own key is also
        // saved and passed back through updateLastMessage, which swaps it in by the same-microDate
        // rule.
        if (jMessage != null && jMessage.isEncrypted()) {
            jMessage = jMessage.copy();
            decryptIfNeeded(jMessage, chat, true);
        }
        return jMessage;
    }

    public void insertMessage(Message message) {
        // Null input is ignored.
        if (message == null) {
            return;
        }
        // Decryption happens on the calling thread before queueing, so the write task saves and
        // announces plaintext whenever the key is known.
        decryptIfNeeded(message, false);

        // Save, then MessageUpdatedEvent, then the last-message update, all on the write thread in
        // queue order.
        messageWriteManagerExecutor.execute(() -> {
            insertOrUpdateMessageInDB(message);
            signalizeMessageUpdated(message);
            updateLastMessage(message);
        });
    }

    public synchronized void removeChatMessageFromCache(long chatID, EntityType chatType) {
        switch (chatType) {
            case Channel: {
                lastChannelMessages.remove(chatID);
                break;
            }
            case Conversation: {
                lastConversationMessages.remove(chatID);
                break;
            }
        }
    }

    public void removeChatMessages(long chatID, EntityType chatType) {
        // Queued on the write thread, so it runs after every write task queued before it.
        messageWriteManagerExecutor.execute(() -> {
            removeChatMessageFromCache(chatID, chatType);
            deleteMessagesByChatInDB(chatID, chatType);
        });

    }

    public void removeChatMessages(ArrayList<? extends BaseChat> chats) {
        messageWriteManagerExecutor.execute(() -> {
            for (BaseChat chat : chats) {
                removeChatMessageFromCache(chat.getId(), chat.getModelType());
            }
            deleteMessagesByChatsInDB(chats);
        });
    }

    // Unlike insertMessage, decryption runs on the write thread, and the database save comes last,
    // after the event and the cache update.
    public void updateMessage(final Message message) {
        messageWriteManagerExecutor.execute(() -> {
            decryptIfNeeded(message, false);

            signalizeMessageUpdated(message);
            updateLastMessage(message);
            insertOrUpdateMessageInDB(message);
        });
    }

    public void checkNewMessages(BaseChat chat, Date checkDate, LoadListener listener) {
        // Overwrites the passed chat's creation date, which getNewMessages then sends as the
        // timestamp with a limit of 100_000 instead of fetching the newest page.
        chat.setCreationDate(checkDate);
        getMessagesFromServerWithASYNC(chat, false, listener);
    }

    public void doLikeMessage(final Message message) {
        // Each of these actions builds a new messaging-package MessageManager and passes null as
        // the second argument.
        new de.weldetia.stashcat.messaging.MessageManager().confirmMessage(message, null);
    }


    public void doDelikeMessage(final Message message) {
        new de.weldetia.stashcat.messaging.MessageManager().rejectMessage(message, null);
    }

    public void doDeleteMessage(final Message message) {
        new de.weldetia.stashcat.messaging.MessageManager().revokeMessage(message, null);
    }

    public void doMarkMessage(final Message message) {
        new de.weldetia.stashcat.messaging.MessageManager().refreshMessage(message, null);
    }

    public void doRemoveMarkMessage(final Message message) {
        new de.weldetia.stashcat.messaging.MessageManager().syncMessage(message, null);
    }

    public void doMarkMessageRead(Message message) {
        // Read messages are skipped. The database mark is queued on the write thread, while the
        // read receipt goes out over the socket at once, and only when an ApiClient is available.
        if (message.isUnread()) {
            StashLogger.debug(TAG, "Message was unread - %s", message.getText());
            makeMessageReadInDB(message);
            ApiClient api = ApiProvider.getApi();
            if (api != null) {
                api.getSocketClient().sendMessageRead(message.getId());
            }
        }
    }

    public void finishChat(BaseChat chat) {
        // Resets the chat's unread counter in ChatManager; no message is changed.
        ChatManager.INSTANCE.clearUnread(chat.getId(), chat.getModelType());
    }

    public void loadMessagesFromDB(BaseChat chat, LoadListener listener) {
        // First page: offset 0 and up to messageBlockSize (60) messages, loaded on the read pool.
        messageReadDataManagerExecutor.execute(() -> loadMessagesFromDB(chat, 0, messageBlockSize, listener));
    }

    // Runs on the calling thread. The listener gets the whole page with messages decrypted in
    // place, while only the messages decrypted in this call that aren't in SENDING state are
    // written back, on the write thread.
    public void loadMessagesFromDB(BaseChat chat, int offset, int limit, LoadListener listener) {
        ArrayList<Message> messages = getMessagesFromDB(chat.getId(), chat.getModelType(), limit, offset);
        final ArrayList<Message> decryptedMessages = decryptAllMessages(messages);

        if (listener != null) listener.onLoaded(messages);
        messageWriteManagerExecutor.execute(() -> insertOrUpdateMessagesInDB(decryptedMessages));
    }

    // Runs on the caller's thread: saves, updates the last-message cache, then posts
    // MessagesUpdatedEvent.
    public void processMessages(ArrayList<Message> messages) {
        insertOrUpdateMessagesInDB(messages);
        updateLastMessage(messages);
        signalizeMessagesUpdated(messages);
    }

    public void loadOlderMessages(BaseChat chat, int offset, int limit, LoadListener listener) {
        addedMessageDownload();
        messageReadDataManagerExecutor.execute(() -> {
            ArrayList<Message> dbMessages = getMessagesFromDB(chat.getId(), chat.getModelType(), limit, offset);
            // With a page found in the database, the listener gets it at once and the server is
            // asked in the background for up to twice the limit (60 gives 120). Element 0's
            // microDate is sent as the timestamp and the final element's as beforeTimestamp, so
            // the offset of -1 is never sent. No listener is attached, so those results surface
            // only through MessagesUpdatedEvent.
            if (dbMessages.size() > 0) {
                ArrayList<Message> decryptMessages = decryptAllMessages(dbMessages);
                listener.onLoaded(dbMessages);

                insertOrUpdateMessagesInDB(decryptMessages);

                Message lastMessage = dbMessages.get(0);
                Message firstMessage = dbMessages.get(dbMessages.size() - 1);
                getMessagesFromServerWithASYNC(chat, false, limit * 2, -1, lastMessage.getMicroDate(), firstMessage.getMicroDate(), null);
            } else {
                // An empty database page falls back to the same page from the server, fetched on
                // this read-pool thread, with the listener wrapped in a DelegatingLoadListener.
                getMessagesFromServer(chat, false, limit, offset, null, null, new DelegatingLoadListener(this, listener));
            }
        });
    }

    public void jumpToMessage(BaseChat chat, Message message) {
        messageReadDataManagerExecutor.execute(() -> {
            // Loads the database messages around the target's microDate.
            ArrayList<Message> messages = getMessagesByDateFromDB(chat.getId(), chat.getModelType(), message.getMicroDate(), false);
            decryptAllMessages(messages);

            // Position stays 0 when the target's id isn't in the loaded list; when it is found,
            // the caller's own Message object replaces the database copy at that index.
            int position = 0;
            for (int i = 0; i < messages.size(); i++) {
                if (message.getId() == messages.get(i).getId()) {
                    messages.set(i, message);
                    position = i;
                    break;
                }
            }

            signalizeLoadedAndJump(messages, position);
        });
    }

    public void getMessagesFromServerWithASYNC(BaseChat chat, boolean onlyPreview, LoadListener listener) {
        // Background variant of getNewMessages; the download counter is raised inside it, on the
        // pool thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> getNewMessages(chat, onlyPreview, listener));
    }

    public void getNewMessages(BaseChat chat, boolean onlyPreview, LoadListener listener) {
        addedMessageDownload();
        Date creationDate = chat.getCreationDate();
        // With no creation date, the newest 60 are fetched from offset 0; with one, up to 100_000
        // messages from that timestamp are requested.
        int limit = creationDate == null ? messageBlockSize : 100_000;
        getMessagesFromServer(chat, onlyPreview, limit, 0, creationDate, null, listener);
    }

    public void getMessagesFromServerWithASYNC(BaseChat chat, boolean onlyPreview, int limit, int offset, Date timestamp, Date beforeTimestamp, LoadListener listener) {
        // The counter is raised on the calling thread before scheduling, so a count listener sees
        // the download before it starts.
        addedMessageDownload();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> getMessagesFromServer(chat, onlyPreview, limit, offset, timestamp, beforeTimestamp, listener));
    }

    public void getMessagesFromServer(BaseChat chat, boolean onlyPreview, int limit, int offset, Date timestamp, Date beforeTimestamp, LoadListener listener) {

        EntityType chatType = chat.getModelType();

        MessageListRequest request = new MessageListRequest(chatType, chat.getId());
        // Three request shapes: both dates give a bounded range with a limit, a timestamp alone
        // gives a limit from that time, and neither gives limit plus offset. The offset is sent
        // only in the last case, and a beforeTimestamp on its own is ignored.
        if (timestamp != null && beforeTimestamp != null) {
            request.setTimestamp(timestamp);
            request.setBeforeTimestamp(beforeTimestamp);
            request.setLimit(limit);
        } else {
            if (timestamp != null) {
                request.setTimestamp(timestamp);
                request.setLimit(limit);
            } else {
                request.setLimit(limit);
                request.setOffset(offset);
            }
        }

        request.setPreview(onlyPreview);
        // Without an ApiClient instance no request is made and neither callback runs.
        ApiClient api = ApiClient.getInstance();

        if (api != null) {
            api.getMessageApi().getMessageContent(request,
                    (messages, users) -> {
                        UserDataManager.INSTANCE.updateUsers(users);

                        decryptAllMessages(messages);
                        if (listener != null) listener.onLoaded(messages);
                        processMessages(messages);
                        finishedMessageDownload();
                    },
                    error -> {
                        if (listener != null) listener.onFailed();
                        de.weldetia.stashcat.files.ComponentUtils.handleApiError(error);
                        finishedMessageDownload();
                    }
            );
        }
    }

    public boolean decryptIfNeeded(Message message, boolean isManaged) {
        return decryptIfNeeded(message, null, isManaged);
    }

    // Returns true when the message ends up in plaintext, and at once when it wasn't encrypted. It
    // first tries the key ChatManager holds for the message's chat, skipping an empty one. If the
    // message is still encrypted and a chat is given, it tries the chat's key unlocked with the
    // keystore's private key. Only a success from that second step is saved and pushed to the
    // cache, and only when isManaged is true.
    public boolean decryptIfNeeded(Message message, BaseChat chat, boolean isManaged) {
        if (message.isEncrypted()) {
            String key = getDecryptedKey(message);
            if (!key.isEmpty()) {
                message.decrypt(key);
            }

            if (message.isEncrypted() && chat != null) {
                String pKey = chat.getDecryptedKey(App.getAppComponent().getKeyStore().getPrivateKey());
                message.decrypt(pKey);
                if (!message.isEncrypted() && isManaged) {
                    insertOrUpdateMessageInDB(message);
                    updateLastMessage(message);
                }
            }
        } else {
            return true;
        }
        return !message.isEncrypted();
    }

    private String getDecryptedKey(Message message) {
        return de.weldetia.stashcat.chat.ChatManager.INSTANCE
                .getEncryptionKey(message.getTargetType(), message.getTargetId());
    }

    // Decrypts in place and returns only messages that went from encrypted to plaintext in this
    // call and aren't SENDING. Plaintext input, messages whose key is empty and failed decryptions
    // are left out, so an all-plaintext list yields an empty result.
    private ArrayList<Message> decryptAllMessages(Collection<Message> messages) {

        final ArrayList<Message> decryptedMessages = new ArrayList<>();

        for (Message message : messages) {
            if (message.isEncrypted()) {
                String key = getDecryptedKey(message);
                if (!key.isEmpty()) {
                    message.decrypt(key);

                    if (!message.isEncrypted() && message.getStatus() != DeliveryStatus.SENDING) {
                        decryptedMessages.add(message);
                    }
                }
            }
        }

        return decryptedMessages;
    }

    public void decryptLastMessage(long chatID, EntityType type) {
        Message lastMessage = getLastCachedMessage(chatID, type);
        if (lastMessage != null && lastMessage.isEncrypted()) {
            // Works on a copy, so the cached object stays as it is until updateLastMessage swaps
            // the decrypted copy in; the same-microDate rule allows that because only the cached
            // entry is encrypted.
            Message message = lastMessage.copy();
            if (decryptIfNeeded(message, false)) {
                signalizeLastMessageChanged(message);
                insertOrUpdateMessageInDB(message);
                updateLastMessage(message);
            }
        }
    }

    // Each database helper opens a new MessageDatabase on the app context and runs on whichever
    // thread calls it.
    private void insertOrUpdateMessagesInDB(Collection<Message> message) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        db.saveMessages(message);
    }

    private void insertOrUpdateMessageInDB(Message message) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        db.saveMessage(message, false);
    }

    private void makeMessageReadInDB(Message message) {
        // Queued on the write thread, so it is ordered with the other writes.
        messageWriteManagerExecutor.execute(() -> {
            MessageDatabase db = new MessageDatabase(App.getAppContext());
            db.markAsRead(message);
        });
    }

    private void deleteMessagesByChatInDB(long chatID, EntityType chatType) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        db.deleteChatMessages(chatID, chatType);
    }

    private void deleteMessagesByChatsInDB(Collection<? extends BaseChat> chats) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        db.deleteChats(chats);
    }

    /**
     * Gibt eine Seite an Nachrichten eines Chats aus der Datenbank aus.
     */
    private ArrayList<Message> getMessagesFromDB(long chatID, EntityType chatType, long limit, long skip) {
        // limit is the page size and skip the number of messages passed over; for example, limit
        // 60 and skip 120 gives the third page.
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        return db.getChatMessages(chatID, chatType, limit, skip);
    }

    public Message getMessageFromDB(long messageID) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        return db.getMessage(messageID);
    }

    private ArrayList<Message> getMessagesByDateFromDB(long chatID, EntityType chatType, Date date, boolean asc) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        // asc selects the sort order; jumpToMessage passes false.
        return db.getMessagesAroundDate(chatID, chatType, date, asc);
    }

    private ArrayList<Message> getLastMessagesFromDB() {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        // One message per chat, used by initFromDB to seed both caches.
        return db.getLatestMessagePerChat();
    }

    private Message getLastMessageFromDB(long chatID, EntityType chatType) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        return db.getLastChatMessage(chatID, chatType);
    }

    // Every signalize method posts to the async bus, so subscribers run on event-bus threads, not
    // on the posting thread.
    private void signalizeMessagesLoaded() {
        getEventBus().post(new MessagesLoadedEvent());
    }

    private void signalizeMessageUpdated(Message message) {
        getEventBus().post(new MessageUpdatedEvent(message));
    }

    private void signalizeLoadedAndJump(ArrayList<Message> message, int pos) {
        getEventBus().post(new MessagesLoadedToJump(message, pos));
    }

    private void signalizeMessagesUpdated(ArrayList<Message> message) {
        getEventBus().post(new MessagesUpdatedEvent(message));
    }

    private void signalizeLastMessageChanged(Message message) {
        getEventBus().post(new LastMessageChangedEvent(message));
    }

    private void addedMessageDownload() {
        // Reports the raised count; a count of 0 becomes 1 and the listener is told 1.
        messagesToDownload++;
        if (messageDownloadActionsCountListener != null) {
            messageDownloadActionsCountListener.onDownloadStarted(messagesToDownload);
        }
    }

    private void finishedMessageDownload() {
        messagesToDownload--;
        if (messageDownloadActionsCountListener != null) {
            messageDownloadActionsCountListener.onDownloadFinished(messagesToDownload);
        }
    }

    // False when the message belongs to the chat currently open (same type and id) or the chat is
    // muted; a chat that ChatManager doesn't return counts as not muted.
    private boolean allowToSignalize(Message pjMessage) {
        ChatManager chatManager = ChatManager.INSTANCE;
        EntityType currentClass = chatManager.getCurrentChatType();
        long currentId = chatManager.getCurrentChatId();

        EntityType entityType = pjMessage.getTargetType();
        long id = pjMessage.getTargetId();
        BaseChat chat = chatManager.getChat(id, entityType);
        boolean isMuted = chat != null ? chat.isMuted() : false;

        return !(entityType == currentClass && id == currentId) && !isMuted;
    }

    //region SOCKET_EVENTS

    @Subscribe
    public void onNotified(SocketEvents.Notified event) {
        StashLogger.debug(TAG, "Socket Notified");

        de.weldetia.stashcat_api.model.socket.MessageEvent messageEvent = event.getMessageEvent();
        Message message = messageEvent.getMessage();
        // insertMessage tries the stored chat key synchronously before queueing the save, so
        // isEncrypted below is true only if that attempt failed.
        insertMessage(message);

        if (message.isEncrypted()) {
            long chatId = message.getTargetId();
            EntityType entityType = message.getTargetType();
            // Looks the chat up through a callback, decrypts with the chat's own key when one is
            // available, and refreshes ChatManager's stored key; the notification decision follows
            // whether or not decryption succeeded.
            ChatManager.INSTANCE.getChat(chatId, entityType, chat -> {
                if (chat != null) {
                    String key = chat.getDecryptedKey(App.getAppComponent().getKeyStore().getPrivateKey());
                    if (key != null && !key.isEmpty()) {
                        message.decrypt(key);
                        ChatManager.INSTANCE.updateEncryptionKeyAsync(chat);
                    }
                }
                if (allowToSignalize(message)) {
                    new MessageNotification(App.getAppContext(), messageEvent);
                }
            });
        } else {
            if (allowToSignalize(message)) {
                new MessageNotification(App.getAppContext(), messageEvent);
            }
        }

        // The unread count grows by one right away, independent of when the chat lookup callback
        // runs.
        ChatManager.INSTANCE.addUnread(message.getTargetId(), message.getTargetType(), 1);
    }

    @Subscribe
    public void onMessageSync(SocketEvents.MessageSync event) {
        Message message = event.getMessage();

        // Stored like a notified message, but it shows no notification and clears the chat's
        // unread count instead of raising it.
        insertMessage(message);
        ChatManager.INSTANCE.clearUnread(message.getTargetId(), message.getTargetType());
    }

    //endregion

    //region SettingsManager_EVENTS

    @Subscribe
    public void onPrivateKeyUpdated(SettingsManager.PrivateKeyUpdatedEvent event) {
        // Runs on the write thread, for channels and then conversations: copy the encrypted cached
        // entries under the lock, decrypt the copies outside it so the lock isn't held during
        // decryption, save those that decrypted, then put them back under the lock and announce
        // each one.
        messageWriteManagerExecutor.execute(() -> {
            ArrayList<Message> updateMessages = new ArrayList<>();
            synchronized (this) {
                for (Message message : lastChannelMessages.values()) {
                    if (message.isEncrypted()) {
                        updateMessages.add(message.copy());
                    }
                }
            }

            // Replaces the list with only the copies that decrypted, so entries still encrypted
            // are neither saved nor swapped in.
            updateMessages = decryptAllMessages(updateMessages);
            insertOrUpdateMessagesInDB(updateMessages);

            synchronized (this) {
                for (Message message : updateMessages) {
                    lastChannelMessages.put(message.getTargetId(), message);
                    signalizeLastMessageChanged(message);
                }
            }


            updateMessages = new ArrayList<>();
            synchronized (this) {
                for (Message message : lastConversationMessages.values()) {
                    if (message.isEncrypted()) {
                        updateMessages.add(message.copy());
                    }
                }
            }

            updateMessages = decryptAllMessages(updateMessages);
            insertOrUpdateMessagesInDB(updateMessages);

            synchronized (this) {
                for (Message message : updateMessages) {
                    lastConversationMessages.put(message.getTargetId(), message);
                    signalizeLastMessageChanged(message);
                }
            }
        });
    }

    //endregion

    //region SendService

    @Subscribe
    public void onSent(SendService.SentEvent event) {
        Message message = event.getMessage();
        // A failed send changes nothing here.
        if (event.isSuccessful()) {
            INSTANCE.insertMessage(message);
            ChatManager.INSTANCE.updateChat(message);
        }
    }

    //endregion

    public interface MessageDownloadActionsCountListener {
        /**
         * Called with the count after it was raised.
         */
        void onDownloadStarted(long countActions);

        /**
         * Called with the count after it was lowered.
         */
        void onDownloadFinished(long countActions);
    }


    // onLoaded is called on whichever thread produced the page, such as a read-pool thread or the
    // thread that delivers the API response; onFailed is called only from the server error path.
    public interface LoadListener {
        void onLoaded(ArrayList<Message> messages);
        void onFailed();
    }
}
