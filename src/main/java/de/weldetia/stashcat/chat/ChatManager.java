package de.weldetia.stashcat.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.primitives.Longs;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.actions.ChannelActions;
import de.weldetia.stashcat.database.ChatTable;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.diff.ChatDiff;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.params.channel.ChannelPageParams;
import de.weldetia.stashcat_api.params.channel.CompanyChannelParams;
import de.weldetia.stashcat_api.params.channel.CompanyTimestampParams;
import de.weldetia.stashcat_api.request.conversation.ArchiveListRequest;
import de.weldetia.stashcat_api.request.conversation.ConversationDetailsRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("UseSparseArrays")
public enum ChatManager {
    INSTANCE;

    static final String TAG = ChatManager.class.getSimpleName();

    private static final long minDifferenceBetweenUpdates = 60;
    private static final long minDifferenceBetweenUserIncludingUpdates = 86400;
    private static final long minDifferenceBetweenUserIncludingUpdatesCellular = 86400;
    private static AsyncEventBus eventBus;

    /**
     * Map that holds all Channels
     */
    Map<Long, BaseChat> channels = new HashMap<>();

    /**
     * Map that holds all Conversations
     */
    private Map<Long, BaseChat> conversations = new HashMap<>();

    /**
     * Map that holds all Keys for the Channels
     */
    public ConcurrentHashMap<Long, String> keysMapChannel = new ConcurrentHashMap<>();

    /**
     * Map that holds all Keys for the Conversations
     */
    public ConcurrentHashMap<Long, String> keysMapConversation = new ConcurrentHashMap<>();

    private static long currentChatId = -1L;
    private static EntityType currentChatType = EntityType.NONE;
    private boolean isUpdatingChannels = false;
    private boolean isUpdatingConversations = false;
    private int unreadChannels = 0;
    private int unreadConversations = 0;

    private ExecutorService cryptoExecutor;
    private ExecutorService conversationDataExecutor;
    private ExecutorService channelDataExecutor;

    private volatile AtomicInteger toDecryptChats = new AtomicInteger(0);
    private ChatKeyDecryptionStateListener chatKeyDecryptionStateListener = null;

    ConcurrentHashMap<String, Long> decryptingKeys;

    ChatManager() {

        // Key decryption runs on its own pool with half the cores, at least one, so slow
        // private-key work does not block the single data thread of either chat type.
        cryptoExecutor = Executors.newFixedThreadPool(getCoresForCrypto(), new ThreadFactoryBuilder().setNameFormat("chat-crypto-thread-%d").build());
        // Exactly one thread per chat type. The chat maps are plain HashMaps and depend on all
        // writes of a type being serialised on this executor.
        conversationDataExecutor = Executors.newFixedThreadPool(1, getThreadFactory(EntityType.Conversation));
        channelDataExecutor = Executors.newFixedThreadPool(1, getThreadFactory(EntityType.Channel));
        SocketManager.eventBus.register(this);
        SettingsManager.register(this);
        UserDataManager.getEventBus().register(this);
        decryptingKeys = new ConcurrentHashMap<>();
        // Conversations load from the database on a background thread, while channels load
        // synchronously below. Channels are therefore present when the constructor returns;
        // conversations may not be.
        conversationDataExecutor.execute(this::getConversationsFromDB);
        getChannelsFromDB();
        MessageManager.getEventBus().register(this);
        // This runs after getChannelsFromDB, so channel keys are queued for decryption.
        // Conversations may still be loading and can be missed here; they get their keys later
        // through processChats or getEncryptionKey.
        updateAllEncryptionKeys();
    }

    private static int getCoresForCrypto() {
        int cores = Runtime.getRuntime().availableProcessors();
        // For example, 8 cores give 4 crypto threads, 3 cores give 1, and a single core gives 1.
        return cores >= 2 ? cores / 2 : 1;
    }

    /**
     * Returns the event bus of the {@link ChatManager}
     *
     * @return event bus on which the chat events are posted
     */
    public static synchronized AsyncEventBus getEventBus() {
        if (eventBus == null) {
            // The bus is created lazily under the class lock. Events are delivered on a cached
            // thread pool, so subscribers run off the posting thread.
            ExecutorService mainExecutor = Executors.newCachedThreadPool(new ThreadFactoryBuilder().setNameFormat(TAG + "-event-thread-%d").build());
            eventBus = new AsyncEventBus(mainExecutor);
        }
        return eventBus;
    }

    public ThreadFactory getThreadFactory(EntityType type) {
        switch (type) {
            case Channel:
                return new ThreadFactoryBuilder().setNameFormat(ChatManager.TAG + "channel-data-thread-%d").build();
            default:
                return new ThreadFactoryBuilder().setNameFormat(ChatManager.TAG + "conversation-data-thread-%d").build();
        }
    }

    /**
     * Updates all local Channels from the Database
     */
    public void getChannelsFromDB() {
        ArrayList<BaseChat> channels = new ArrayList<>(getChatDatabaseUtils().getChannelsByCompany(App.getAppComponent().getCompanySettings().getCompanyId()));
        putChats(channels, this.channels);
        // Loading from the database always posts a complete update, even with an empty list, so
        // listeners stop loading.
        signaliseChatsUpdated(EntityType.Channel, channels, new HashSet<>(), new HashSet<>(), true);
        signaliseUnreadChatsIfChanged(EntityType.Channel);
    }

    /**
     * Updates all local Conversations from the Database
     */
    public void getConversationsFromDB() {
        ArrayList<BaseChat> conversations = new ArrayList<>(getChatDatabaseUtils().getConversations());
        putChats(conversations, this.conversations);
        signaliseChatsUpdated(EntityType.Conversation, conversations, new HashSet<>(), new HashSet<>(), true);
        signaliseUnreadChatsIfChanged(EntityType.Conversation);
    }

    /**
     * Method that puts every Chat from Collection chats into Map chatsHashMap
     *
     * @param chats      Set of Chats which are to be stored
     * @param chatsHashMap HashMap to store the Items into
     */
    private void putChats(Collection<BaseChat> chats, Map<Long, BaseChat> chatsHashMap) {
        for (BaseChat chat : chats) {
            // A later chat with the same id replaces the earlier one.
            chatsHashMap.put(chat.getId(), chat);
        }
    }

    /**
     * Method that removes every Chat from Collection chats from Map chatsHashMap
     *
     * @param chats      Set of Chats which are to be removed
     * @param chatsHashMap HashMap to remove the Items from
     */
    private void removeChats(Collection<BaseChat> chats, Map<Long, BaseChat> chatsHashMap) {
        for (BaseChat chat : chats) {
            chatsHashMap.remove(chat.getId());
        }
    }

    /**
     * Method that clears all Maps
     */
    public void clear() {
        clearChat(EntityType.Channel);
        clearChat(EntityType.Conversation);
    }

    /**
     * Clear the chat of the entity type
     *
     * @param type type of chat
     */
    public void clearChat(EntityType type) {

        ExecutorService executor = getExecutorService(type);

        if (executor != null) {
            // The replacement executor is installed before shutdownNow on the old one. Tasks
            // submitted in between go to the new single thread instead of being rejected by a
            // shut-down pool.
            setExecutor(type, Executors.newFixedThreadPool(1, getThreadFactory(type)));
            // shutdownNow interrupts a running processChats task, which may then never reach its
            // setIsUpdating(false). The flag is therefore reset explicitly below.
            executor.shutdownNow();
        }
        setChatMap(type, new HashMap<>());
        setKeysMap(type, new ConcurrentHashMap<>());

        switch (type) {
            case Channel:
                unreadChannels = 0;
                break;
            case Conversation:
                unreadConversations = 0;
                break;
        }

        // Reset the updating state after the executor has been replaced
        setIsUpdating(type, false);

        // Informs about ChatsCleared
        signaliseChatsCleared(type);
    }

    /**
     * Method that checks if Channels are being Updated
     *
     * @return bool true/false
     */
    public boolean isUpdatingChannels() {
        return isUpdatingChannels;
    }

    /**
     * Method that checks if Conversations are being updated
     *
     * @return bool true/false
     */
    public boolean isUpdatingConversations() {
        return isUpdatingConversations;
    }

    /**
     * Sets the current chat that the User is inside of
     *
     * @param chatId   Id of current chat
     * @param conversationType that the User is inside of
     */
    public void setCurrentChatId(long chatId, EntityType conversationType) {
        currentChatId = chatId;
        currentChatType = conversationType;
    }

    /**
     * Method that gets a chat from the local chat map
     *
     * @param chatId   Id of the Chat
     * @param conversationType Type of the Chat
     * @return referenced Chat
     */
    public BaseChat getChat(long chatId, EntityType conversationType) {
        Map<Long, BaseChat> chatList = getChatMap(conversationType);
        if (chatList != null) {
            // This is a direct reference to the stored chat. Change a copy and pass it to
            // updateChat so events and the database stay in step.
            return chatList.get(chatId);
        }
        return null;
    }

    /**
     * Method that returns a copy of the Chat of type conversationType with ID chatId
     *
     * @param chatId   Id of the Chat
     * @param conversationType Type of the Chat
     * @return copy of Chat with ID chatId of Type conversationType
     */
    public BaseChat getChatCopy(long chatId, EntityType conversationType) {
        BaseChat chat = getChat(chatId, conversationType);
        return chat != null ? chat.copy() : null;
    }

    /**
     * Method that returns the local Chat, loading it from the Database if it is not in memory
     *
     * @param chatId   Id of the Chat
     * @param conversationType Type of the Chat
     * @return local Chat
     */
    public BaseChat getChatLocal(long chatId, EntityType conversationType) {
        BaseChat chat = getChat(chatId, conversationType);
        if (chat == null) {
            // The database fallback is not put into the in-memory map.
            chat = getChatFromDB(conversationType, chatId);
        }
        return chat;
    }

    public void getChat(long chatId, EntityType conversationType, ChatReceiveListener listener) {
        BaseChat chat = getChatLocal(chatId, conversationType);
        if (chat == null) {
            updateChatFromServer(conversationType, chatId, listener);
        } else {
            // The listener runs on the calling thread when the chat is known locally. Otherwise it
            // runs from the API callback.
            listener.onChatReceived(chat);
        }
    }

    /**
     * Method that gets Map with ChatType conversationType
     *
     * @param conversationType Type of Map to return
     * @return Map with all items of type conversationType
     */
    public Map<Long, BaseChat> getChatMap(EntityType conversationType) {
        switch (conversationType) {
            case Channel:
                return channels;
            case Conversation:
                return conversations;
            default:
                // An unknown type gets a fresh empty map, so writes to it are lost.
                return new HashMap<>();
        }
    }

    /**
     * Method that sets Entry of the Map to a given ChatType
     *
     * @param conversationType Type of Map to set the Entry of
     * @param chatList Map to put into Entry
     * @return success of operation
     */
    public boolean setChatMap(EntityType conversationType, Map<Long, BaseChat> chatList) {
        switch (conversationType) {
            case Channel:
                channels = chatList;
                return true;
            case Conversation:
                conversations = chatList;
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns ID of current Chat
     *
     * @return chat id
     */
    public long getCurrentChatId() {
        return currentChatId;
    }

    /**
     * Returns Type of current Chat
     *
     * @return chat type
     */
    public EntityType getCurrentChatType() {
        return currentChatType;
    }

    /**
     * Returns number of unread Channels
     *
     * @return current number of unread Channels
     */
    public int getUnreadChannels() {
        return unreadChannels;
    }

    /**
     * Returns number of unread Conversations
     *
     * @return current number of unread Conversations
     */
    public int getUnreadConversations() {
        return unreadConversations;
    }

    /**
     * Update all Chats from API
     */
    public void updateChats() {
        updateChannels();
        updateConversations();
    }

    /**
     * Method that returns a Channel
     *
     * @param id Id of Channel
     * @return Channel of Id id
     */
    public Channel getChannel(long id) {
        return (Channel) channels.get(id);
    }

    /**
     * Method that returns all Chats of type conversationType (stored in an ArrayList<>)
     *
     * @param conversationType of Chats
     * @return ArrayList with all Chats stored in
     */
    public ArrayList<BaseChat> getChatsArray(EntityType conversationType) {
        Map<Long, BaseChat> chats = getChatMap(conversationType);
        return chats != null ? new ArrayList<>(chats.values()) : new ArrayList<>();
    }

    /**
     * Method that returns all Channels stored in an ArrayList<>
     *
     * @return ArrayList with all Channels stored in
     */
    public ArrayList<Channel> getChannelsArray() {
        return new ArrayList(channels.values());
    }

    /**
     * Method that returns a Conversation
     *
     * @param id Id of Conversation
     * @return Conversation with Id id
     */
    public Conversation getConversation(long id) {
        return (Conversation) conversations.get(id);
    }

    /**
     * Method that return a Map containing the keys of type conversationType
     *
     * @param conversationType keys to return
     * @return keys of type conversationType
     */
    public Map<Long, String> getKeysMap(EntityType conversationType) {
        switch (conversationType) {
            case Channel:
                return keysMapChannel;
            case Conversation:
                return keysMapConversation;
            default:
                // Unknown types get a new empty map, so a key stored there is never found again.
                return new HashMap<>();
        }
    }

    public void setKeysMap(EntityType type, ConcurrentHashMap<Long, String> keys) {
        switch (type) {
            case Channel:
                keysMapChannel = keys;
                break;
            case Conversation:
                keysMapConversation = keys;
                break;
        }
    }

    /**
     * Method that updates all Encryption Keys
     */
    public void updateAllEncryptionKeys() {
        cryptoExecutor.execute(() -> {
            Collection<BaseChat> channels = new HashSet<>(ChatManager.this.channels.values());
            for (BaseChat chat : channels) {
                updateEncryptionKey(chat);
            }
            Collection<BaseChat> conversations = new HashSet<>(ChatManager.this.conversations.values());
            for (BaseChat chat : conversations) {
                updateEncryptionKey(chat);
            }
        });
    }

    public long getChatCount() {
        return conversations.size() + channels.size();
    }

    /**
     * Decrypts the keys of the chats encodedChatKey, if not already completed
     *
     * @param chat chat to decrypt the key of
     */
    public void updateEncryptionKey(BaseChat chat) {
        if (chat == null || chat.getKey() == null || chat.getKey().isEmpty()) {
            return;
        }

        Long decryption = decryptingKeys.get(chat.getKey());

        // This key is in decryption process. No need to trigger another decryption
        if (decryption != null && decryption == chat.getId()) {
            return;
        }

        // Every path from here reaches finishedChatKeyDecryption, so the counter returns to its
        // earlier value once this call ends.
        addedChatKeyToDecrypt();
        decryptingKeys.put(chat.getKey(), chat.getId());

        Map<Long, String> keysMap = getKeysMap(chat.getModelType()); //returns unencrypted keys
        PrivateKey privateKey = App.getAppComponent().getUserInformation().getPrivateKey();

        if (keysMap != null && privateKey != null) {
            String key = chat.getDecryptedKey(privateKey);
            String currentKey;
            if (keysMap.containsKey(chat.getId())) {
                currentKey = keysMap.get(chat.getId());
            } else {
                currentKey = "";
            }

            // An empty decrypted key is never stored, and an unchanged key does not re-decrypt the
            // last message or post ChatKeyChangedEvent.
            if (!key.isEmpty() && !key.equals(currentKey)) {
                keysMap.put(chat.getId(), key);

                MessageManager.INSTANCE.decryptLastMessage(chat.getId(), chat.getModelType());
                signaliseKeyChanged(chat, key);
            }
        }
        finishedChatKeyDecryption();
        // The in-progress marker is removed last, so a second request for this chat is ignored for
        // the whole decryption.
        decryptingKeys.remove(chat.getKey());
    }

    /**
     * Runs updateEncryptionKey on an Executor
     *
     * @param chat to update
     */
    public void updateEncryptionKeyAsync(BaseChat chat) {

        // The counter is raised and lowered inside updateEncryptionKey once a queued decryption runs.

        if (chat == null || chat.getKey() == null || chat.getKey().isEmpty()) {
            return;
        }

        Long decryption = decryptingKeys.get(chat.getKey());

        // This key is in decryption process. No need to trigger another decryption
        if (decryption != null && decryption == chat.getId()) {
            return;
        }

        // Decryption is only queued, so callers must not expect the key map to be filled when this
        // returns.
        cryptoExecutor.execute(() -> updateEncryptionKey(chat));
    }

    /**
     * Method that Returns unencrypted Key for Chat
     *
     * @param type Type of Chat
     * @param id   ID of Chat
     * @return String with unencrypted Key of Chat
     */
    public String getEncryptionKey(EntityType type, long id) {
        Map<Long, String> map = getKeysMap(type);
        if (map.containsKey(id)) {
            return map.get(id);
        } else {
            // Key could not be found, so it could not have been decrypted yet
            BaseChat c = getChat(id, type);
            if (c != null) {
                // The decryption is asynchronous, so this second lookup usually still misses and
                // the caller gets an empty string. The key appears on a later call, with
                // ChatKeyChangedEvent posted when it is stored.
                updateEncryptionKeyAsync(c);

                if (map.containsKey(id)) {
                    return map.get(id);
                }
            }
        }
        // Callers get an empty string, never null, when no decrypted key is known yet or the chat
        // is unknown.
        return "";
    }

    /**
     * Method that returns the Conversation with a single User
     *
     * @param userId user of Conversation
     * @return Conversation with the User userId
     */
    public Conversation getConversationByUserId(long userId) {
        return getConversationByUserId(new long[]{userId});
    }

    /**
     * Method that returns a Conversation from an Array of User Ids
     *
     * @param userIds Array of Users of Conversation
     * @return Conversation between Users from the Array userIds
     */
    public Conversation getConversationByUserId(long[] userIds) {
        ArrayList<Conversation> conversationList = getConversationsArray();
        ArrayList<Long> inputList = new ArrayList<>(Longs.asList(userIds));

        for (Conversation c : conversationList) {
            ArrayList<Long> memberIds = c.getMemberIds();
            if (memberIds != null && memberIds.size() == userIds.length) {
                // Membership must match exactly in both directions with equal sizes. A
                // conversation with {1,2,3} does not match the input {1,2}. Duplicate ids in the
                // input can make the size check fail.
                if (memberIds.containsAll(inputList) && inputList.containsAll(memberIds)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Method that returns a Chat from all Chats where userId is in
     *
     * @param userId            ID of User
     * @param conversationType   Type of chats to look the ID for
     * @return Chats containing userId
     */
    public Collection<BaseChat> getChatsSharedWithUser(long userId, EntityType conversationType) {
        return getChatsSharedWithUsers(new long[]{userId}, conversationType);
    }

    /**
     * Method that returns a Chat from all Chats where userIds is in
     *
     * @param userIds           IDs of User
     * @param conversationType   Type of Chats to look the IDs for
     * @return Chats containing userIds
     */
    public Collection<BaseChat> getChatsSharedWithUsers(long[] userIds, EntityType conversationType) {
        ArrayList<BaseChat> list = getChatsArray(conversationType);
        ArrayList<Long> inputList = new ArrayList<>(Longs.asList(userIds));
        ArrayList<BaseChat> chats = new ArrayList<>();

        for (BaseChat c : list) {
            // This is a subset check: a chat with members {1,2,3} matches the input {1,2}. An
            // empty input matches every chat.
            if (c.getMemberIds() != null && c.getMemberIds().containsAll(inputList)) {
                chats.add(c);
            }
        }

        return chats;
    }

    /**
     * Methods that returns an ArrayList containing all Conversations
     *
     * @return ArrayList containing all Conversations
     */
    public ArrayList<Conversation> getConversationsArray() {
        // The map holds only conversations, under their base type.
        return new ArrayList<>((Collection<Conversation>) (Collection<?>) conversations.values());
    }

    /**
     * Gets the number of unread chats
     *
     * @param chats Collection of chats to get the unread chats from
     * @param type  type of chats that are stored in chats
     * @return unread chats
     */
    private int getUnreadChatCount(ArrayList<? extends BaseChat> chats, EntityType type) {
        return getUnreadChatCount(chats, type, App.getAppComponent().getUiSettings().getBadgeChatHideMuted());
    }

    /**
     * Gets the number of unread chats
     *
     * @param chats           Collection of chats to get the unread chats from
     * @param type            type of chats that are stored in chats
     * @param ignoreMuteState true if muted chats should not be counted
     * @return unread chats
     */
    private int getUnreadChatCount(ArrayList<? extends BaseChat> chats, EntityType type, boolean ignoreMuteState) {
        Calendar now = Calendar.getInstance();
        int count = 0;
        for (BaseChat chat : chats) {
            // The mute check runs before the null check, so a null entry in chats would fail here
            // rather than being skipped.
            if (ignoreMuteState && chat.isMutedAt(now)) {
                continue;
            }
            if (chat == null || !chat.hasUnread()) {
                continue;
            }

            // The chat the user currently has open is never counted as unread, whatever its unread
            // count.
            if (type == currentChatType && chat.getId() == currentChatId) {
                continue;
            }
            count++;
        }

        return count;
    }

    /**
     * Method that deletes the files of all Channels contained in the Collection listOfChannels
     *
     * @param listOfChannels channels to remove the files
     */
    private void deleteFiles(final Collection<BaseChat> listOfChannels) {

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            for (BaseChat channel : listOfChannels) {
                // Each channel lists up to 2000 files starting at offset 0, and ChannelFileCleaner
                // handles the result.
                ChannelActions.getChannelFiles(new ChannelPageParams(channel.getId(), 2000, 0), new ChannelFileCleaner(ChatManager.this));
            }
        });
    }

    /**
     * Method that sets updating of a Chat to {@param updating}
     *
     * @param type     Type of Chat to set the updating Status of
     * @param updating new Updating Status
     */
    private void setIsUpdating(EntityType type, boolean updating) {
        switch (type) {
            case Channel:
                isUpdatingChannels = updating;
                break;
            case Conversation:
                isUpdatingConversations = updating;
                break;
        }
    }

    /**
     * Updates chat details of incomplete chats from Chat.class
     *
     * @param chat chat to update
     */
    private void updateNeededChatProperties(BaseChat chat) {
        if (chat.getModelType() == EntityType.Conversation) { //conversation
            if (chat.getName().isEmpty()) {
                ArrayList<User> users = UserDataManager.INSTANCE.getUsersFromArray(chat.getMemberIds());
                ((Conversation) chat).updateNameFromUsers(users);
            }
        }

    }

    /**
     * Method that processes changes for a Set of Chats
     *
     * @param type           Type of Chat that is processed
     * @param newChats       Collection of Chats received from the server
     * @param keysAreCurrent true, if local chats missing in newChats should be removed
     * @param noMoreItems    true, if the update is complete
     */
    final void processChats(final EntityType type, final Collection<? extends BaseChat> newChats, final boolean keysAreCurrent, final boolean noMoreItems) {
        // Each chat type has its own single-thread executor. Every read-modify-write of that
        // type's HashMap is queued there, which keeps processChats, updateChat, insertChat and
        // removeChat for one type from interleaving.
        getExecutor(type).execute(() -> {

            Map<Long, BaseChat> chats = getChatMap(type);

            Set<BaseChat> added = new HashSet<>(newChats);
            Set<BaseChat> removed = new HashSet<>(chats.values());
            Set<BaseChat> intersection = new HashSet<>(added);
            Collection<BaseChat> updated = new ArrayList<>();
            Collection<ChatDiff> updatedDatabaseChats = new ArrayList<>();

            // Set operations here rely on BaseChat equality. For example, local ids {1,2,3} and
            // server ids {2,3,4} give intersection {2,3}, added {4} and removed {1}.
            intersection.retainAll(removed); // intersection = chats which are known locally and on the server
            added.removeAll(intersection);   // added = chats which got added on the server
            removed.removeAll(intersection); // removed = chats which are known locally but not on the server

            // Update chats with new data
            for (BaseChat newChat : intersection) {
                long id = newChat.getId();
                BaseChat prevChat = chats.get(id);
                boolean hasChanged = true;

                // A key is re-decrypted when there is no previous local copy, the encrypted key
                // differs, or no decrypted key is cached for this id yet.
                if (prevChat == null || prevChat.hasKeyChanged(newChat) || !getKeysMap(newChat.getModelType()).containsKey(id)) {
                    // if local chat data is not loaded or the chat key has changed
                    updateEncryptionKeyAsync(newChat);
                }

                // Update needed chat properties if it has not been loaded yet
                if (newChat.getName().isEmpty()) {
                    updateNeededChatProperties(newChat);
                }

                if (prevChat != null) {
                    // Local-only data is merged from the previous copy before the comparison, so
                    // fields the server omits do not make the chat look changed.
                    newChat.mergeFrom(prevChat);
                    hasChanged = prevChat.isChanged(newChat);
                }

                if (hasChanged) {
                    updated.add(newChat);
                    updatedDatabaseChats.add(new ChatDiff(prevChat, newChat));

                    if (prevChat != null) {
                        // Only existing chats can carry an older last message to compare against.
                        // New chats skip this.
                        MessageManager.INSTANCE.updateLastMessageIfNewer(prevChat, newChat);
                    }
                }
            }

            // Add new chats to lists
            for (BaseChat newChat : added) {
                // Loading keys for new chats if necessary
                updateEncryptionKeyAsync(newChat);

                updatedDatabaseChats.add(new ChatDiff(null, newChat));

                // Update needed chat properties if it has not been loaded yet
                if (newChat.getName().isEmpty()) {
                    updateNeededChatProperties(newChat);
                }
            }

            if (keysAreCurrent) {
                // Local chats missing from the server list are dropped only when the caller marks
                // the list as complete. Otherwise removed is reset to empty, so no removal event,
                // database delete or message cleanup follows.
                removeChats(removed, chats);
            } else {
                // Keep the local chats which are missing on the server
                removed = new HashSet<>();
            }

            // Update lists / maps
            putChats(added, chats);
            putChats(updated, chats);

            // The detailed change event is posted only when something changed. The finished event
            // below is always posted, so loading indicators can stop.
            if (added.size() > 0 || updated.size() > 0 || removed.size() > 0) {
                // Inform listeners that there are changes to the Set of Chats
                signaliseChatsUpdated(type, added, updated, new ArrayList<>(removed), true);
            }
            // Inform about sync finish
            signaliseChatsUpdatedFinished(type, noMoreItems);
            signaliseUnreadChatsIfChanged(type);

            // Files, database rows and messages are cleaned up only for chats the authoritative
            // server list dropped. Removed channels also have their files deleted.
            if (removed.size() > 0 && keysAreCurrent) {
                ArrayList<BaseChat> removedChannels = new ArrayList<>(removed);

                if (type == EntityType.Channel) {
                    deleteFiles(removedChannels);
                }

                removeChatsFromDB(removedChannels);

                MessageManager.INSTANCE.removeChatMessages(removedChannels);
            }
            if (updatedDatabaseChats.size() > 0) {
                insertOrUpdateChatsInDB(updatedDatabaseChats);
            }

            // Update Status of updating
            setIsUpdating(type, false);
        });
    }

    /**
     * Method that updates the local Channels with the list of Channels from the server
     */
    public void updateChannels() {
        updateChannels(true);
    }

    /**
     * Method that updates the local Channels with the list of Channels from the server
     *
     * @param checkTime check timer
     */
    public void updateChannels(final boolean checkTime) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // The flag is a plain boolean checked and set on pool threads without a lock. It
            // limits overlapping syncs but does not strictly exclude them.
            if (isUpdatingChannels) {
                StashLogger.info(TAG, "Channel is already Updating");
                return;
            }

            isUpdatingChannels = true;

            Date date = App.getAppComponent().getSyncSettings().getChannelsUpdateTime();

            if (checkTime) {
                // With checkTime set, a sync within 60 seconds of the last one is skipped.
                // Listeners still get a complete finished event, so they stop waiting.
                if (!DateUtils.isOutsideTolerance(date, new Date(), minDifferenceBetweenUpdates)) {
                    isUpdatingChannels = false;
                    signaliseChatsUpdatedFinished(EntityType.Channel, true);
                    return;
                }
            }

            // Load all subscribed Channels
            ChannelActions.getSubscribedChannels(new CompanyTimestampParams(App.getAppComponent().getCompanySettings().getCompanyId()), new SubscribedChannelsHandler(ChatManager.this, checkTime));
        });
    }

    /**
     * Updates a single Channel from the API
     *
     * @param channelId ID of Channel to Update
     */
    public void updateChannel(long channelId) {
        updateChannel(channelId, null);
    }

    /**
     * Updates a single Channel from the API
     *
     * @param channelId ID of Channel
     */
    public void updateChannel(long channelId, ChatReceiveListener listener) {
        if (channelId < 0) {
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            // Load the Channel with Id channelId
            ChannelActions.getChannelInfo(new CompanyChannelParams(channelId), new ChannelInfoHandler(ChatManager.this, listener));
        });

    }

    /**
     * Method that updates the local chat with the data of the given chat
     *
     * @param chat chat to update
     */
    public void updateChat(BaseChat chat) {
        final long id = chat.getId();
        final EntityType type = chat.getModelType();

        if (id < 0) {
            return;
        }

        getExecutor(type).execute(() -> {
            Map<Long, BaseChat> chatList = getChatMap(type);
            if (chatList.containsKey(id)) {
                // Check if channel contains differences

                // Update needed chat properties if it has not been loaded yet
                updateNeededChatProperties(chat);

                BaseChat prev = chatList.get(id);
                chat.mergeFrom(prev);
                // Only real changes are stored and signalled. An update equal to the local copy
                // after merging is dropped without touching the database.
                if (prev.isChanged(chat)) {
                    if (prev.hasKeyChanged(chat) || !getKeysMap(chat.getModelType()).containsKey(id)) {
                        updateEncryptionKeyAsync(chat);
                    }

                    // A channel whose company differs from the active company is not put in the
                    // map or signalled, but it is still written to the database below.
                    final boolean removedMembership = chat.getModelType() == EntityType.Channel && ((Channel) chat).getCompany() != App.getAppComponent().getCompanySettings().getCompanyId();

                    // Channel has to be updated locally
                    if (!removedMembership) {
                        // put updated local Channel
                        chatList.put(id, chat);

                        // inform about update
                        signaliseChatUpdated(chat);

                        signaliseUnreadChatsIfChanged(type);
                    }
                    // update Channel in the database
                    insertOrUpdateChatInDB(chat);
                }
            } else {
                // A new Channel has to be added locally and in the database.
                insertChat(chat);
            }
        });

    }

    /*
           Helper method that handles the updating of a chat if an Message is received
     */
    public void updateChat(Message message) {
        StashLogger.info(TAG, "Update Chat");
        final EntityType type = message.getTargetType();
        final long id = message.getTargetId();

        getExecutor(type).execute(() -> {
            Map<Long, BaseChat> chatList = getChatMap(type);
            if (chatList.containsKey(id)) {
                BaseChat chat = chatList.get(id);

                if (chat == null) {
                    return;
                }

                // A copy is changed and put back, so event subscribers still holding the previous
                // object do not see its fields change.
                BaseChat newChat = chat.copy();
                UserInformation userInformation = App.getAppComponent().getUserInformation();

                // get key, if received chat message is encrypted
                if (message.isEncrypted()) {
                    String key = newChat.getDecryptedKey(userInformation.getPrivateKey());
                    message.decrypt(key);
                }

                // update last action
                newChat.setLastAction(message.getTime());

                // update unread, if currently not in this chat
                if (message.getSenderId() == userInformation.getUserId()) {
                    newChat.setUnreadCount(0);
                } else {
                    // A message from the current user resets the count. Messages from others raise
                    // it by one unless this chat is open, where it is reset to 0.
                    newChat.setUnreadCount((id != currentChatId) ? newChat.getUnreadCount() + 1 : 0);
                }

                // save with values that have been changed
                chatList.put(id, newChat);
                signaliseChatUpdated(newChat);
                signaliseUnreadChatsIfChanged(type);
                insertOrUpdateChatInDB(newChat);
            } else {
                // chat not existing
                updateChatFromServer(type, id);
            }
        });
    }

    /**
     * Method that updates the last Message of a Chat message
     *
     * @param message message to update the last message of chat
     */
    public void updateLastMessage(Message message) {
        getExecutor(message.getTargetType()).execute(() -> {
            long id = message.getTargetId();
            EntityType type = message.getTargetType();

            BaseChat chat = getChat(id, type);

            if (chat != null) {
                Date chatDate = chat.getLastAction();
                Date messageDate = message.getTime();

                // Only update if the message is newer than the last action of the chat
                if (messageDate == null || (chatDate != null && messageDate.compareTo(chatDate) <= 0)) {
                    return;
                }

                BaseChat newChat = chat.copy();

                newChat.setLastAction(messageDate);
                getChatMap(type).put(id, newChat);

                signaliseChatUpdated(newChat);
                insertOrUpdateChatInDB(newChat);
                signaliseUnreadChatsIfChanged(newChat.getModelType());
            }
        });

    }

    /**
     * Gets a Thread Executor Service to process the data
     *
     * @param chatType type of executor to return
     * @return Executor to process data of type chatType
     */
    public Executor getExecutor(EntityType chatType) {
        switch (chatType) {
            case Channel:
                return channelDataExecutor;
            case Conversation:
                return conversationDataExecutor;
            default:
                // Other types share the general AsyncTask pool, which does not serialise their
                // tasks.
                return AsyncTask.THREAD_POOL_EXECUTOR;
        }
    }

    public ExecutorService getExecutorService(EntityType chatType) {
        switch (chatType) {
            case Channel:
                return channelDataExecutor;
            case Conversation:
                return conversationDataExecutor;
            default:
                // Returns null for other types, so clearChat replaces no executor for them.
                return null;
        }
    }

    public void setExecutor(EntityType chatType, ExecutorService executor) {
        switch (chatType) {
            case Channel:
                channelDataExecutor = executor;
                break;
            case Conversation:
                conversationDataExecutor = executor;
                break;
        }
    }

    /**
     * Increments unread messages for the given Chat. Indicate that a new Message was received.
     *
     * @param chatId   Id of chat
     * @param chatType type of Chat to add a new unread Message count to
     * @param by       number of unread Messages to add
     */
    public void addUnread(long chatId, EntityType chatType, int by) {
        BaseChat chat = getChat(chatId, chatType);

        if (chat != null) {
            BaseChat newChat = chat.copy();

            newChat.setUnreadCount(newChat.getUnreadCount() + by);
            // updateChat runs asynchronously, so getUnreadCount right after this call may still
            // return the old value.
            updateChat(newChat);
        }
    }

    /**
     * Clears unread messages for the given Chat.
     *
     * @param chatId           Id chat to clear the number of unread Messages from
     * @param conversationType Type of Chat to clear the number of unread Messages from
     */
    public void clearUnread(long chatId, EntityType conversationType) {
        BaseChat chat = getChat(chatId, conversationType);
        // A chat already at 0 unread is left alone, which avoids a database write and an update
        // event.
        if (chat == null || chat.getUnreadCount() == 0) {
            return;
        }

        BaseChat newChat = chat.copy();
        newChat.setUnreadCount(0);

        updateChat(newChat);
    }

    /**
     * Inserts a Chat into the local lists and the local Database
     *
     * @param chat chat to insert
     */
    public void insertChat(final BaseChat chat) {

        final EntityType type = chat.getModelType();

        if (chat.getId() < 0) {
            return;
        }

        getExecutor(type).execute(() -> {
            Map<Long, BaseChat> chats = getChatMap(type);

            // An id already in the map is ignored here. Changes to known chats must go through
            // updateChat.
            if (!chats.containsKey(chat.getId())) {
                // Update necessary properties of the chat if not available yet
                updateNeededChatProperties(chat);

                final boolean removedMembership = chat.getModelType() == EntityType.Channel && ((Channel) chat).getCompany() != App.getAppComponent().getCompanySettings().getCompanyId();

                // Add to local list unless it is a channel of another company
                if (!removedMembership) {
                    chats.put(chat.getId(), chat);
                    signaliseChatInserted(chat);
                }

                insertOrUpdateChatInDB(chat);
            }
        });
    }

    /**
     * Method that compares the local Conversations with the Conversations from the server and
     * processes the differences
     */
    public void updateConversations() {
        updateConversations(true);
    }

    public void updateConversations(final boolean checkTime) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (isUpdatingConversations) {
                return;
            }

            isUpdatingConversations = true;
            Date date = App.getAppComponent().getSyncSettings().getConversationsUpdateTime();

            if (checkTime) {
                // Same 60 second throttle as channels, based on the last conversation update time.
                if (!DateUtils.isOutsideTolerance(date, new Date(), minDifferenceBetweenUpdates)) {
                    isUpdatingConversations = false;
                    signaliseChatsUpdatedFinished(EntityType.Conversation, true);
                    return;
                }
            }

            Context c = App.getAppContext();
            // The return value is ignored. Only the two checks below decide the request size.
            NetworkUtils.isMeteredNetwork(c);
            boolean canDownloadHeightSizedFiles = NetworkUtils.isHighSpeedNetworkActive(c) || NetworkUtils.isWifiConnected(c);
            // Full user objects are requested at most once per 86400 seconds, i.e. once a day, and
            // only on Wi-Fi or a fast network.
            boolean updateEverything = DateUtils.isOutsideTolerance(App.getAppComponent().getSyncSettings().getConversationUsersUpdateTime(), new Date(), minDifferenceBetweenUserIncludingUpdates) && canDownloadHeightSizedFiles;

            ApiClient api = ApiProvider.getApi();
            ArchiveListRequest request = new ArchiveListRequest();
            request.setSkipUserObjects(!updateEverything);
            if (!canDownloadHeightSizedFiles) {
                // Slow connections fetch only 20 conversations. This is why such a list is not
                // treated as complete below.
                request.setLimit(20);
            }

            api.getMessageApi().getConversations(request, (conversations, users) -> {
                UserDataManager.INSTANCE.updateUsers(users);
                // keysAreCurrent is tied to canDownloadHeightSizedFiles because on slow networks
                // the request is limited to 20 conversations. A truncated list must not be treated
                // as complete, or every conversation beyond the first 20 would be deleted locally.
                processChats(EntityType.Conversation, conversations, canDownloadHeightSizedFiles, true);
                if (canDownloadHeightSizedFiles) {
                    // The last-update timestamp is only advanced after a full list was fetched, so
                    // a limited 20-item fetch does not suppress the next full sync within the 60
                    // second window.
                    App.getAppComponent().getSyncSettings().setConversationsUpdateTime(new Date());
                }
                if (updateEverything) {
                    App.getAppComponent().getSyncSettings().setConversationUsersUpdateTime(new Date());
                }
            }, apiError -> {
                if (apiError.getCode() == ErrorCode.LOGIN_NEEDED_ERROR.getValue()) {
                    // A login error returns without calling processChats, so
                    // isUpdatingConversations stays true and later updateConversations calls
                    // return early.
                    return;
                }

                ArrayList<BaseChat> currentConversationsArray = getChatsArray(EntityType.Conversation);
                // When the request fails, the current local conversations are reprocessed with
                // keysAreCurrent false. Nothing is removed, listeners still get a finished event
                // (not complete), and isUpdatingConversations is cleared at the end of
                // processChats.
                processChats(EntityType.Conversation, currentConversationsArray, false, false);
            });

        });
    }

    public void updateChatFromServer(EntityType type, long targetId) {
        updateChatFromServer(type, targetId, null);
    }

    public void updateChatFromServer(EntityType type, long targetId, ChatReceiveListener listener) {
        switch (type) {
            case Channel:
                updateChannel(targetId, listener);
                break;
            case Conversation:
                updateConversation(targetId, listener);
                break;
        }
    }

    public void updateConversation(long conversationId) {
        updateConversation(conversationId, null);
    }

    public void updateConversation(long conversationId, ChatReceiveListener listener) {
        if (conversationId < 0) {
            return;
        }

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            ApiClient apiClient = ApiProvider.getApi();
            ConversationDetailsRequest request = new ConversationDetailsRequest(conversationId);

            apiClient.getMessageApi().getConversation(request, (conversation, users) -> {
                UserDataManager.INSTANCE.updateUsers(users);
                updateChat(conversation);

                if (listener != null) {
                    // On success the listener gets the server object, before updateChat has
                    // finished merging it into the local map.
                    listener.onChatReceived(conversation);
                }
            }, (apiError) -> {
                if (listener != null) {
                    // On failure the listener gets null, so callers must handle a missing chat.
                    listener.onChatReceived(null);
                }
                ComponentUtils.handleApiError(apiError);
            });
        });
    }

    public void removeChat(BaseChat chat) {
        removeChat(chat.getModelType(), chat.getId());
    }

    /**
     * Method that removes a Chat with  Id id from the Chats Map and the local
     * database
     *
     * @param type Type of Chat to remove
     * @param id   id of Chat to remove
     */
    public void removeChat(EntityType type, long id) {
        getExecutor(type).execute(() -> {

            Map<Long, BaseChat> chats = getChatMap(type);

            // Remove chat if it is in the list
            if (chats.containsKey(id)) {
                BaseChat chat = chats.get(id);

                chats.remove(id);
                // The removal event goes out before the database and message cleanup. Subscribers
                // may still find the chat's rows while handling it.
                signaliseChatRemoved(chat);

                removeChatFromDB(type, id);
                MessageManager.INSTANCE.removeChatMessages(id, type);
            }
        });
    }

    /**
     * Gets the DatabaseUtils that holds methods to insert / query / update the chat database
     *
     * @return ChatTable
     */
    private ChatTable getChatDatabaseUtils() {
        // A new ChatTable is created for every database call.
        return new ChatTable(App.getAppContext());
    }

    /**
     * Removes a collection of Chat objects from the database.
     *
     * @param chats Collection of Chat objects to remove
     */
    public void removeChatsFromDB(ArrayList<BaseChat> chats) {
        getChatDatabaseUtils().deleteChats(chats);
    }

    /**
     * Insert a Collection of Chat objects into the database.
     *
     * @param chats Collection of Chat objects to insert
     */
    public void insertOrUpdateChatsInDB(Collection<ChatDiff> chats) {
        getChatDatabaseUtils().saveAll(chats);
    }

    /**
     * Updates a Chat object in the database.
     *
     * @param chat Chat object to update
     */
    public void insertOrUpdateChatInDB(BaseChat chat) {
        // Negative ids are never persisted. Every single-chat write path passes through this
        // check.
        if (chat.getId() < 0) {
            return;
        }
        getChatDatabaseUtils().save(chat);
    }

    /**
     * Removes a Chat object from the database.
     *
     * @param conversationType type of Chat to remove
     */
    public void removeChatFromDB(EntityType conversationType, long chatId) {
        getChatDatabaseUtils().deleteChat(conversationType, chatId);
    }

    /**
     * Loads a Chat from the database.
     *
     * @param chatId           Id of Chat object to get from the Database
     * @param conversationType Type of Chat that will be fetched
     * @return chat object.
     */
    public BaseChat getChatFromDB(EntityType conversationType, long chatId) {
        switch (conversationType) {
            case Channel:
                return getChatDatabaseUtils().getChannel(chatId);
            case Conversation:
                return getChatDatabaseUtils().getConversation(chatId);
        }
        return null;
    }

    // EVENTS

    /**
     * Class that indicates that an Updating process has finished
     */
    public class ChatsUpdatedEvent {
        boolean complete;

        ChatsUpdatedEvent(boolean complete) {
            this.complete = complete;
        }

        public boolean isComplete() {
            return complete;
        }
    }

    /**
     * Class that gets Triggered and informs about a Set of added/changed/removed Chats when a
     * new Chunk is processed
     */
    public class ChatsUpdatedEventChanges {
        Collection<? extends BaseChat> addedChats;
        Collection<? extends BaseChat> changedChats;
        Collection<? extends BaseChat> removedChats;

        boolean complete;

        private ChatsUpdatedEventChanges(Collection<? extends BaseChat> addedChats, Collection<? extends BaseChat> changedChats, Collection<? extends BaseChat> removedChats, boolean complete) {
            this.addedChats = addedChats;
            this.changedChats = changedChats;
            this.removedChats = removedChats;
            this.complete = complete;
        }

        public Collection<? extends BaseChat> getAddedChats() {
            return addedChats;
        }

        public Collection<? extends BaseChat> getChangedChats() {
            return changedChats;
        }

        public Collection<? extends BaseChat> getRemovedChats() {
            return removedChats;
        }

    }

    /**
     * Class gets triggered if the Conversations Map has changed.
     */
    public class ConversationsUpdatedEventChanges extends ChatsUpdatedEventChanges {
        private ConversationsUpdatedEventChanges(Collection<BaseChat> addedChats, Collection<BaseChat> changedChats, Collection<BaseChat> removedChats, boolean complete) {
            super(addedChats, changedChats, removedChats, complete);
        }
    }

    /**
     * Class gets triggered if the Channels Map has changed.
     */
    public class ChannelsUpdatedEventChanges extends ChatsUpdatedEventChanges {
        private ChannelsUpdatedEventChanges(Collection<BaseChat> addedChats, Collection<BaseChat> changedChats, Collection<BaseChat> removedChats, boolean complete) {
            super(addedChats, changedChats, removedChats, complete);
        }
    }

    /**
     * Class that triggers if a new Chat has been inserted to the Chats Map.
     */
    public class ChatInsertedEvent {
        BaseChat chat;

        private ChatInsertedEvent(BaseChat chat) {
            this.chat = chat;
        }

        public BaseChat getChat() {
            return chat;
        }
    }

    /**
     * Class that triggers if a chat with Id {@param id} has been removed from the Chats Map.
     */
    public class ChatRemovedEvent {
        BaseChat chat;
        long chatId;

        private ChatRemovedEvent(BaseChat chat, long chatId) {
            this.chat = chat;
            this.chatId = chatId;
        }

        public BaseChat getChat() {
            return chat;
        }

        public long getChatId() { return chatId; }
    }

    /**
     * Class that triggers if a chat has been updated in the Chats Map.
     */
    public class ChatUpdatedEvent {
        BaseChat chat;

        private ChatUpdatedEvent(BaseChat chat) {
            this.chat = chat;
        }

        public BaseChat getChat() {
            return chat;
        }
    }

    /**
     * Class that triggers if a single conversation has been added to the conversations Map.
     */
    public class ConversationInsertedEvent extends ChatInsertedEvent {
        private ConversationInsertedEvent(BaseChat chat) {
            super(chat);
        }
    }

    /**
     * Class that triggers if a single conversation has been removed from the conversations Map.
     */
    public class ConversationRemovedEvent extends ChatRemovedEvent {
        private ConversationRemovedEvent(BaseChat chat, long chatId) {
            super(chat, chatId);
        }
    }


    /**
     * Class that triggers if a single conversation has been updated in the conversations Map.
     */
    public class ConversationUpdatedEvent extends ChatUpdatedEvent {
        private ConversationUpdatedEvent(BaseChat chat) {
            super(chat);
        }
    }

    /**
     * Class that indicates that an updating process of the conversations has finished.
     */
    public class ConversationsUpdatedEvent extends ChatsUpdatedEvent {
        ConversationsUpdatedEvent(boolean complete) {
            super(complete);
        }
    }

    /**
     * Class that indicates that an updating process of the channels has finished.
     */
    public class ChannelsUpdatedEvent extends ChatsUpdatedEvent {
        ChannelsUpdatedEvent(boolean complete) {
            super(complete);
        }
    }

    /**
     * Class that triggers if a single channel has been inserted to the channels Map.
     */
    public class ChannelInsertedEvent extends ChatInsertedEvent {
        private ChannelInsertedEvent(BaseChat chat) {
            super(chat);
        }
    }

    /**
     * Class that triggers if a single Channel objects has been removed from the channels Map.
     */
    public class ChannelRemovedEvent extends ChatRemovedEvent {
        private ChannelRemovedEvent(BaseChat chat, long chatId) {
            super(chat, chatId);
        }
    }

    /**
     * Class that triggers if a single Channel object has been updated in the channels Map.
     */
    public class ChannelUpdatedEvent extends ChatUpdatedEvent {
        private ChannelUpdatedEvent(BaseChat c) {
            super(c);
        }
    }

    /**
     * Class that indicates that the unread conversation status has changed.
     */
    public class UnreadConversationsChangedEvent {
        int unreadCount;

        private UnreadConversationsChangedEvent(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /**
     * Class that indicates that the unread channel count has changed.
     */
    public class UnreadChannelsChangedEvent {
        int unreadCount;

        private UnreadChannelsChangedEvent(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public int getUnreadCount() {
            return unreadCount;
        }
    }

    /**
     * Class that indicates that the cleaning of chats has been done.
     */
    public abstract class ChatsClearedEvent {

    }

    /**
     * Class that indicates the Channels have been cleaned.
     */
    public class ChannelsClearedEvent extends ChatsClearedEvent {
        public ChannelsClearedEvent() {

        }
    }

    /**
     * Class that indicates the Conversations have been cleaned.
     */
    public class ConversationsClearedEvent extends ChatsClearedEvent {
        public ConversationsClearedEvent() {

        }
    }

    public class ChatKeyChangedEvent {
        BaseChat chat;
        String key;

        private ChatKeyChangedEvent(BaseChat chat, String key) {
            this.chat = chat;
            this.key = key;
        }

        public BaseChat getChat() {
            return chat;
        }
    }

    // SIGNALERS


    /**
     * Method that is being invoked when the Chats Map is being erased.
     *
     * @param type type of chat which was cleaned
     */
    void signaliseChatsCleared(EntityType type) {
        EventBus bus = getEventBus();
        switch (type) {
            case Channel:
                bus.post(new ChannelsClearedEvent());
                // Set the unread channels to 0 and inform the listeners
                bus.post(new UnreadChannelsChangedEvent(0));
                break;
            case Conversation:
                bus.post(new ConversationsClearedEvent());
                // Set the unread conversations to 0 and inform the listeners
                bus.post(new UnreadConversationsChangedEvent(0));
                break;
        }
    }

    /**
     * Triggers for Updating a Set of Chats. Should always trigger at least the first time so the Listeners can shut of the View loading.
     *
     * @param type    type of Chat to process
     * @param added   Collection of chats which have been included in the Chats Map
     * @param changed Collection of Chats which have been updated in the API
     * @param removed Collection of Chats which have been removed from the Chats Map
     */
    void signaliseChatsUpdated(final EntityType type, final Collection<BaseChat> added, final Collection<BaseChat> changed, final Collection<BaseChat> removed, boolean isComplete) {
        // The finished event is posted before the change event. Both go through the async bus, so
        // subscribers must not rely on the order they receive them in.
        EventBus bus = getEventBus();

        // if sync is finished
        signaliseChatsUpdatedFinished(type, isComplete);

        switch (type) {
            case Channel:
                bus.post(new ChannelsUpdatedEventChanges(added, changed, removed, isComplete));
                break;
            case Conversation:
                bus.post(new ConversationsUpdatedEventChanges(added, changed, removed, isComplete));
                break;
            default:
                bus.post(new ChatsUpdatedEventChanges(added, changed, removed, isComplete));
                break;
        }
    }

    /**
     * Method that informs the listeners / Event bus subscribers that an updating process has finished.
     *
     * @param type type of chats which are finished
     * @param isComplete is it the complete sync from the $ type
     */
    void signaliseChatsUpdatedFinished(final EntityType type, final boolean isComplete) {
        EventBus bus = getEventBus();
        switch (type) {
            case Channel:
                bus.post(new ChannelsUpdatedEvent(isComplete));
                break;
            case Conversation:
                bus.post(new ConversationsUpdatedEvent(isComplete));
                break;
            default:
                bus.post(new ChatsUpdatedEvent(isComplete));
                break;
        }

    }

    /**
     * Method that is being invoked when a chat has been updated.
     *
     * @param chat chat that is being updated
     */
    void signaliseChatUpdated(BaseChat chat) {
        EventBus bus = getEventBus();
        switch (chat.getModelType()) {
            case Channel:
                bus.post(new ChannelUpdatedEvent(chat));
                break;
            case Conversation:
                bus.post(new ConversationUpdatedEvent(chat));
                break;
            default:
                bus.post(new ChatUpdatedEvent(chat));
                break;
        }
    }

    /**
     * Method that is being invoked when a chat has been inserted into the Chats Map.
     * NOTE: THIS WILL NOT TRIGGER IF THE CHAT IS BEING UPDATED!
     *
     * @param chat chat object that has been inserted
     */
    void signaliseChatInserted(BaseChat chat) {
        EventBus bus = getEventBus();
        switch (chat.getModelType()) {
            case Channel:
                bus.post(new ChannelInsertedEvent(chat));
                break;
            case Conversation:
                bus.post(new ConversationInsertedEvent(chat));
                break;
            default:
                bus.post(new ChatInsertedEvent(chat));
                break;
        }
    }

    /**
     * Method that is being invoked when a chat has been removed from the Chats Map.
     *
     * @param chat chat that has been removed
     */
    void signaliseChatRemoved(BaseChat chat) {


        long id = chat.getId();
        EventBus bus = getEventBus();
        switch (chat.getModelType()) {
            case Channel:
                bus.post(new ChannelRemovedEvent(chat, id));
                break;
            case Conversation:
                bus.post(new ConversationRemovedEvent(chat, id));
                break;
            default:
                bus.post(new ChatRemovedEvent(chat, id));
                break;
        }

    }

    /**
     * Method that is being invoked when a difference in unread count has occurred.
     */
    void signaliseUnreadChatsIfChanged(EntityType type) {
        ArrayList<BaseChat> chats = getChatsArray(type);

        int unreadCount = getUnreadChatCount(chats, type);
        EventBus bus = getEventBus();
        switch (type) {
            case Channel:
                // An event is posted only when the count differs from the cached value. The cache
                // is updated first, so equal recounts stay silent.
                if (unreadCount != unreadChannels) {
                    unreadChannels = unreadCount;
                    bus.post(new UnreadChannelsChangedEvent(unreadCount));
                }
                break;
            case Conversation:
                if (unreadCount != unreadConversations) {
                    unreadConversations = unreadCount;
                    bus.post(new UnreadConversationsChangedEvent(unreadCount));
                }
                break;
        }
    }

    void signaliseKeyChanged(BaseChat chat, String newKey) {
        EventBus bus = getEventBus();
        bus.post(new ChatKeyChangedEvent(chat, newKey));
    }

    private void addedChatKeyToDecrypt() {
        int toDecrypt = toDecryptChats.incrementAndGet();
        if (chatKeyDecryptionStateListener != null) {
            chatKeyDecryptionStateListener.onKeyDecryptionAdded(toDecrypt, getChatCount());
        }
    }

    private void finishedChatKeyDecryption() {
        int toDecrypt = toDecryptChats.decrementAndGet();
        if (chatKeyDecryptionStateListener != null) {
            chatKeyDecryptionStateListener.onKeyDecryptionFinished(toDecrypt, getChatCount());
        }
    }

    @Subscribe
    public void onReceiveKey(SocketEvents.ReceivedKey event) {
        // A new key for a chat is handled by fetching the whole chat again. updateChat then sees
        // the changed encrypted key and decrypts it.
        updateChatFromServer(event.getChatType(), event.getChatId());
    }

    @Subscribe
    public void onObjectChanged(SocketEvents.ObjectChanged event) {
        switch (event.getType()) {
            case Channel:
                updateChannels();
                break;
            case Conversation:
                updateConversations();
                break;
        }
    }

    @Subscribe
    public void onLastMessageChanged(MessageManager.LastMessageChangedEvent event) {
        updateLastMessage(event.getMessage());
    }

    @Subscribe
    public void onPrivateKeyChanged(SettingsManager.PrivateKeyUpdatedEvent event) {
        // A new private key makes every stored decryption stale, so all chats are decrypted again.
        updateAllEncryptionKeys();
    }

    @Subscribe
    public void onUsersUpdated(UserDataManager.UsersUpdatedEvent event) {

        getExecutor(EntityType.Conversation).execute(() -> {
            ArrayList<BaseChat> unprocessedConversations = getChatsArray(EntityType.Conversation);
            ArrayList<BaseChat> processedConversations = new ArrayList<>();
            for (BaseChat chat : unprocessedConversations) {
                // Only conversations without a name are retried, once new user data is available.
                // Ones that still have no name are left out of the update event.
                if (chat.getName().isEmpty()) {
                    Conversation newConversation = (Conversation) chat.copy();
                    updateNeededChatProperties(newConversation);
                    if (!newConversation.getName().isEmpty()) {
                        processedConversations.add(newConversation);
                    }
                }
            }

            if (processedConversations.size() > 0) {
                // This runs on the conversation executor, like every other write to the
                // conversations map.
                putChats(processedConversations, getChatMap(EntityType.Conversation));
                signaliseChatsUpdated(EntityType.Conversation, new ArrayList<>(), processedConversations, new ArrayList<>(), true);
            }
        });
    }

    public interface ChatKeyDecryptionStateListener {
        void onKeyDecryptionAdded(long toDecrypt, long total);

        void onKeyDecryptionFinished(long toDecrypt, long total);
    }

    public interface ChatReceiveListener {
        void onChatReceived(BaseChat chat);
    }

}
