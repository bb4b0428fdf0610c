/*
 * Singleton that searches cached messages, users and channels by a text query and reports every
 * result as an event on a shared asynchronous Guava event bus. init seeds the message cache from
 * the local database, starts paging server history one week at a time and loads the visible
 * channels. Messages are merged on a single-thread executor into a list guarded by locking on that
 * list, and each merge re-runs the message filter. doSearch filters the messages, the members of
 * the chosen conversation (or all users) and the sorted channel list, and filtered lists are
 * posted only for a non-empty query.
 */
package de.weldetia.stashcat.chat;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.actions.ChannelActions;
import de.weldetia.stashcat.database.MessageDatabase;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.SearchParameters;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.util.StringComparator;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.params.channel.ChannelLookupParams;
import de.weldetia.stashcat_api.params.channel.CompanyParams;
import de.weldetia.stashcat_api.request.conversation.ConversationDetailsRequest;
import de.weldetia.stashcat_api.params.history.HistoryRequest;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum SearchManager {
    /**
     * The only instance; its constructor runs once, when the enum is first used.
     */
    INSTANCE;

    private static final String TAG = SearchManager.class.getSimpleName();

    private SettingsManager settings;
    private ChatManager chatDataManager;
    private MessageManager messageDataManager;
    /**
     * Static and created lazily by getEventBus; init assigns it too.
     */
    public static AsyncEventBus eventBus;

    /**
     * Single-threaded, so message merges run one at a time in the order they were submitted.
     */
    private ExecutorService messagesExecutor;
    /**
     * Separate single thread for channel sorting, so sorts never overlap and finish in request
     * order.
     */
    private ExecutorService chatsExecutor;

    /**
     * Cleared when history paging gives up after a run of empty weeks; doSearch sets it back to
     * true.
     */
    private boolean isMoreDataAvailable;
    /**
     * Consecutive empty weekly pages; a non-empty page or a new doSearch resets it to 0.
     */
    private int count_of_empty_weeks;
    /**
     * Shared message cache; callers lock on the list itself before changing or scanning it.
     */
    private ArrayList<Message> messages;
    /**
     * Replaced as a whole by the sorted list when a ProcessingTask finishes.
     */
    private ArrayList<Channel> channels;
    /**
     * Set when loadMoreMessages starts a page and cleared when paging stops or fails, so pages
     * never overlap.
     */
    public boolean isMessagesUpdating;
    public boolean isChannelsUpdating;
    /**
     * Fixed anchor in milliseconds; every weekly window is counted backwards from it.
     */
    private long time_now;
    /**
     * How many weeks back the current window lies; it grows by one per request and drops by one on
     * a failed request.
     */
    private int searched_weeks;

    SearchManager() {
        settings = App.getAppComponent();
        chatDataManager = ChatManager.INSTANCE;
        messageDataManager = MessageManager.INSTANCE;

        messagesExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                .setNameFormat("search-messages-thread-%d").build());
        chatsExecutor = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                .setNameFormat("search-chats-thread-%d").build());

        isMoreDataAvailable = true;
        count_of_empty_weeks = 0;
        messages = new ArrayList<>();
        channels = new ArrayList<>();
        isMessagesUpdating = false;
        isChannelsUpdating = false;
        time_now = -1;
        searched_weeks = 0;

        // The sentinel was just set, so this always records the construction time.
        if (time_now == -1) {
            time_now = System.currentTimeMillis();
        }
    }

    public void init() {
        eventBus = getEventBus();
        // Runs on the AsyncTask pool rather than the caller's thread; cached database messages are
        // queued before the first server week, and channels load last.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                () -> {
                    // An empty query matches every text and the zero ids switch off the
                    // conversation and sender filters, but filtered-list events are not posted for
                    // an empty query; only the message count is.
                    SearchParameters parameters = new SearchParameters("", 0, 0, null, null, null);
                    loadSearchMessagesFromDB(parameters);
                    loadSearchMessagesFromServer(parameters);
                    loadAllChannelsFromServer();
                });
    }

    /**
     * Synchronized so concurrent first calls create a single bus; its cached thread pool delivers
     * events off the posting thread.
     */
    public static synchronized AsyncEventBus getEventBus() {
        if (eventBus == null) {
            eventBus = new AsyncEventBus(Executors.newCachedThreadPool(
                    new ThreadFactoryBuilder().setNameFormat("search-event-thread-%d").build()
            ));
        }
        return eventBus;
    }

    private ApiClient getCon() {
        return ApiProvider.getApi();
    }

    /**
     * Copies under the lock so filtering can iterate without holding it while merges continue.
     */
    public ArrayList<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /**
     * Resetting the empty-week counter and the availability flag lets paging continue for a new
     * query from the current window, since searched_weeks is kept.
     */
    public void doSearch(SearchParameters parameters) {
        StashLogger.debug(TAG, "doSearch");
        count_of_empty_weeks = 0;
        isMoreDataAvailable = true;

        filterListMessages(getMessages(), parameters);
        // A member lookup needs both a type and a positive conversation id; otherwise the search
        // falls back to all users.
        if (parameters.getType() != null && parameters.getConversationId() > 0) {
            if (parameters.getType() == EntityType.Channel) {
                BaseChat channel = chatDataManager.getChannel(parameters.getConversationId());
                if (channel != null) {
                    ArrayList<User> users = UserDataManager.INSTANCE.getUsersFromArray(channel.getMemberIds());
                    if (users.size() > 0) {
                        filterListUsers(users, parameters);
                    } else {
                        // No members are cached, so they are fetched and
                        // ChannelMemberFilterListener posts the filtered users later.
                        ChannelActions.getChannelMembers(new ChannelLookupParams(parameters.getConversationId()),
                                new ChannelMemberFilterListener(this, parameters));
                    }
                }
            } else {
                BaseChat channel = chatDataManager.getConversation(parameters.getConversationId());
                if (channel != null) {
                    ArrayList<User> users = UserDataManager.INSTANCE.getUsersFromArray(channel.getMemberIds());
                    if (users.size() > 0) {
                        filterListUsers(users, parameters);
                    } else {

                        ConversationDetailsRequest request = new ConversationDetailsRequest(parameters.getConversationId());
                        // The server callback filters the returned members and posts them
                        // asynchronously; nothing is posted if the chat is not cached locally.
                        getCon().getMessageApi().getConversation(request, (conversation, members) -> this.filterListUsers(members, parameters), null);
                    }
                }
            }
        } else if (UserDataManager.INSTANCE.getUserGroups().size() > 0) {
            filterListUsers(UserDataManager.INSTANCE.getUsersArray(), parameters);
        }
        // Before the first ProcessingTask finishes, this list is still empty and so yields an
        // empty channel result.
        filterListChannels(channels, parameters);
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }

    public void loadMoreMessages(final SearchParameters parameters) {
        StashLogger.debug(TAG, "loadMoreMessages");
        // A request already running, or paging that has ended, makes this a no-op.
        if (!isMessagesUpdating) {
            if (isMoreDataAvailable) {
                isMessagesUpdating = true;
                // The start event goes out before the request, and the window moves one week
                // further back.
                setHandleMessageStartUpdating();
                searched_weeks++;
                loadSearchMessagesFromServer(parameters);
            }
        }
    }

    private void loadSearchMessagesFromDB(final SearchParameters parameters) {
        MessageDatabase db = new MessageDatabase(App.getAppContext());
        ArrayList<Message> msgs = db.getAllMessages();
        // Marked as coming from the database, so these messages are not written back to it.
        processMessages(msgs, parameters, true);
    }

    /**
     * Requests the history for the current one-week window. An empty page once
     * count_of_empty_weeks reaches 16 ends paging; below that it steps another week
     * back.
     */
    private void loadSearchMessagesFromServer(final SearchParameters parameters) {
        StashLogger.debug(TAG, "loadSearchMessagesFromServer with query = %s", parameters.getQuery());
        // The start bound is the later one; for searched_weeks 0 the window runs from the anchor
        // back one week.
        HistoryRequest historyRequest = new HistoryRequest(getStart(), getEnd(),
                parameters.getConversationId(), parameters.getType());

        getCon().getSearchApi().searchMessages(historyRequest, (onResponse) -> {
            if (onResponse.size() > 0) {
                processMessages(onResponse, parameters, false);
                isMessagesUpdating = false;
                count_of_empty_weeks = 0;
            } else {
                // Tracing an empty run: counts 0 through 15 each trigger one more request a week
                // further back, so the 17th empty page in a row ends paging.
                if (count_of_empty_weeks >= 16) {
                    StashLogger.verbose(TAG, "Search Ended");
                    isMoreDataAvailable = false;
                    isMessagesUpdating = false;
                } else {
                    StashLogger.verbose(TAG, "New Search Started");
                    searched_weeks++;
                    count_of_empty_weeks++;
                    // The retry does not post a new start event; the same updating state
                    // continues.
                    loadSearchMessagesFromServer(parameters);
                }
            }
            // Posted after every response, including each empty week that triggers another
            // request.
            handleDataAvailabe(isMoreDataAvailable);
        }, (onError) -> {
            isMessagesUpdating = false;
            // Steps back so that the next loadMoreMessages asks for the same week again.
            searched_weeks--;
            setHandleMessageEndUpdating();
        });
    }

    private void loadAllChannelsFromServer() {
        CompanyParams myParams = new CompanyParams(settings.getCompanySettings().getCompanyId());
        // On success the server list is used; on failure the locally known channels are sorted and
        // set instead, so the channel list is filled in either case.
        ApiProvider.getApi().getChannelApi().getVisibleChannels(myParams, result -> {
            new ProcessingTask(result).executeOnExecutor(chatsExecutor);
        }, result -> {
            new ProcessingTask(ChatManager.INSTANCE.getChannelsArray()).executeOnExecutor(chatsExecutor);
        });
    }

    private Date getStart() {
        Calendar cDeSt = Calendar.getInstance();
        cDeSt.setTimeInMillis(time_now);
        cDeSt.add(Calendar.WEEK_OF_YEAR, -searched_weeks);
        // The millisecond value is scaled by 0.001, so the Date carries an epoch-seconds count: an
        // anchor of 1,000,000,000,000 ms with searched_weeks 0 gives a value of 1,000,000,000.
        return new Date((long) (cDeSt.getTime().getTime() * 0.001));
    }

    private Date getEnd() {
        Calendar cDeEn = Calendar.getInstance();
        cDeEn.setTimeInMillis(time_now);
        // One week earlier than getStart: with searched_weeks 2, start lies two weeks and end
        // three weeks before the anchor.
        cDeEn.add(Calendar.WEEK_OF_YEAR, -(searched_weeks + 1));
        return new Date((long) (cDeEn.getTime().getTime() * 0.001));
    }

    /**
     * Linear scan that skips null entries and returns the first index whose id matches, or -1; it
     * takes no lock, so callers hold the messages lock.
     */
    public int indexForMessage(long id) {
        int result = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i) != null && messages.get(i).getId() == id) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Walks the list from last to first and caches each message whose id is not yet present and
     * for which decryptIfNeeded returns true; duplicates by id are skipped. The lock is taken per
     * message, so readers can get in between. Afterwards the whole cache is filtered again, and
     * newly added server messages are saved to the database.
     */
    private void processMessages(final ArrayList<Message> list, final SearchParameters parameters, final boolean fromDB) {
        StashLogger.verbose(TAG, "processMessages");
        messagesExecutor.execute(
                () -> {
                    ArrayList<Message> toAdd = new ArrayList<>();
                    for (int i = list.size() - 1; i > -1; i--) {
                        Message msg = list.get(i);
                        synchronized (messages) {
                            if (indexForMessage(msg.getId()) == -1) {
                                if (messageDataManager.decryptIfNeeded(msg, true)) {
                                    messages.add(msg);
                                    toAdd.add(msg);
                                }
                            }
                        }
                        StashLogger.verbose(TAG, "Searchindex: " + i);
                    }
                    filterListMessages(getMessages(), parameters);
                    // Only messages added in this pass are saved, not the whole page.
                    if (fromDB == false) {
                        MessageDatabase messageDB = new MessageDatabase(App.getAppContext());
                        messageDB.saveMessages(toAdd);
                    }
                }
        );
    }

    @SuppressWarnings("Convert2MethodRef")
    private void filterListMessages(final ArrayList<Message> list, final SearchParameters parameters) {
        String query = parameters.getQuery();
        EntityType type = parameters.getType();
        long conversationId = parameters.getConversationId();
        long userId = parameters.getUserId();
        Date fromDate = parameters.getFromDate();
        Date toDate = parameters.getToDate();

        if (list.size() < 1) return;
        StashLogger.verbose(TAG, "filterListMessages");
        try {
            StashLogger.verbose(TAG, "Collections2.filter");

            // Case-insensitive substring match on the text; any exception here, such as from a
            // missing text, falls through to the outer catch. Collections2.filter returns lazy
            // views, so all predicates run only when the view is copied below.
            Collection<Message> newMess = Collections2.filter(Collections
                            .unmodifiableCollection(list),
                    message -> message.getText().toLowerCase().contains(query.toLowerCase()));
            // Narrows to one chat only when both a type and a positive id are given, matching
            // target id and target type together.
            if (type != null && conversationId > 0) {
                newMess = Collections2.filter(newMess,
                        message -> message.getTargetId() == conversationId
                                && message.getTargetType() == type);
            }

            // A user id of zero or less switches the sender filter off.
            if (userId > 0) {
                newMess = Collections2.filter(newMess,
                        message -> message.getSenderId() == userId);
            }

            // A message with no time passes this check but always fails the toDate check below.
            if (fromDate != null) {
                newMess = Collections2.filter(newMess,
                        message -> {
                            Date date = message.getTime();
                            return date == null || date.before(fromDate);
                        });
            }
            if (toDate != null) {
                newMess = Collections2.filter(newMess,
                        message -> {
                            Date date = message.getTime();
                            return date != null && date.after(toDate);
                        });
            }

            // copying the filtered view may fail while messages are being added concurrently, so retry
            boolean iError = true;
            ArrayList<Message> newMesse = new ArrayList<>();
            while (iError) {
                try {
                    newMesse = new ArrayList<>(newMess);
                    iError = false;
                } catch (ConcurrentModificationException concurrentModificationException) {
                    StashLogger.warn(TAG, "ConcurrentModificationException: ", concurrentModificationException);
                }
            }
            StashLogger.verbose(TAG, "Collections.sort");
            // Newest first, with messages that have no time placed after dated ones: times 10 and
            // 20 compare as 20 against 10, giving 1, so 20 comes first.
            Collections.sort(newMesse, (one, another) -> {
                if (another.getTime() == null)
                    return -1;
                if (one.getTime() == null)
                    return 1;
                return (another.getTime()).compareTo(one.getTime());
            });

            if (newMesse.size() > 0) {
                StashLogger.verbose(TAG, "newMess.size > 0");

                handleSetFilterlistMessages(newMesse, parameters);
            } else {
                StashLogger.verbose(TAG, "newMess.size <= 0");
                // If nothing matches, the empty result is posted and one more week is requested. Each
                // successful page re-filters again, so this repeats until a match is found or paging ends.
                handleSetFilterlistMessages(newMesse, parameters);
                loadMoreMessages(parameters);
            }
            // This is the size of the whole cache, not of the filtered result, and it is posted
            // even for an empty query.
            handleSetSearchedMessagesCount(messages.size());
        } catch (Exception e) {
            StashLogger.error(TAG, Log.getStackTraceString(e));
            isMessagesUpdating = false;
            setHandleMessageEndUpdating();
        }
    }

    /**
     * Package-private so the channel-member listener can call it. Matches against "first last" in
     * lower case, so a query spanning the space, such as the end of a first name plus the start of
     * a last name, also matches.
     */
    final void filterListUsers(ArrayList<User> list, SearchParameters parameters) {
        String query = parameters.getQuery();
        Collection<User> newConvs = Collections2.filter(list,
                conversation -> (conversation.getFirstName() + " " + conversation.getLastName())
                        .toLowerCase().contains(query.toLowerCase()));

        handleSetFilterlistUsers(Lists.newArrayList(newConvs), parameters);
    }

    private void filterListChannels(ArrayList<Channel> list, SearchParameters parameters) {
        String query = parameters.getQuery();
        Collection<Channel> newConvs = Collections2.filter(list,
                channel -> channel.getName().toLowerCase().contains(query.toLowerCase()));

        handleSetFilterlistChannels(Lists.newArrayList(newConvs), parameters);
    }

    /**
     * For an empty query nothing is posted, so subscribers keep whatever list they last received.
     */
    private void handleSetFilterlistMessages(ArrayList<Message> filteredlist, SearchParameters parameters) {
        StashLogger.verbose(TAG, "handleSetFilterlistMessages");
        if (!parameters.getQuery().isEmpty()) {
            getEventBus().post(new SearchSetFilteredMessagesEvent(filteredlist, parameters));
            StashLogger.verbose(TAG, "handleSetFilterlistMessages - setted");
        }
    }

    private void handleSetSearchedMessagesCount(long count) {
        StashLogger.verbose(TAG, "handleSetSearchedMessagesCount");
        getEventBus().post(new SearchSetSearchedMessageCountEvent(count));
        StashLogger.verbose(TAG, "handleSetSearchedMessagesCount - setted");
    }

    private void handleSetFilterlistUsers(ArrayList<User> filteredlist, SearchParameters parameters) {
        StashLogger.verbose(TAG, "handleSetFilterlistUsers");
        if (!parameters.getQuery().isEmpty()) {
            getEventBus().post(new SearchSetFilteredUsersEvent(filteredlist, parameters));
            StashLogger.verbose(TAG, "handleSetFilterlistUsers - setted");
        } else {
            StashLogger.verbose(TAG, "query.isEmpty");
        }
    }

    private void handleSetFilterlistChannels(ArrayList<Channel> filteredlist, SearchParameters parameters) {
        StashLogger.verbose(TAG, "handleSetFilterlistChannels");
        if (!parameters.getQuery().isEmpty()) {
            getEventBus().post(new SearchSetFilteredChannelsEvent(filteredlist, parameters));
            StashLogger.verbose(TAG, "handleSetFilterlistChannels - setted");
        }
    }

    private void setHandleMessageStartUpdating() {
        StashLogger.verbose(TAG, "setHandleMessageStartUpdating");
        getEventBus().post(new SearchStartedUpdatingMessagesEvent());
        StashLogger.verbose(TAG, "setHandleMessageStartUpdating - setted");
    }

    private void setHandleMessageEndUpdating() {
        StashLogger.verbose(TAG, "setHandleMessageEndUpdating ");
        getEventBus().post(new SearchEndedUpdatingMessagesEvent());
        StashLogger.verbose(TAG, "setHandleMessageEndUpdating - setted");
    }

    private void handleDataAvailabe(boolean more) {
        StashLogger.verbose(TAG, "handleDataAvaialbe ");
        getEventBus().post(new SearchMoreMessagesAvailableEvent(more));
        StashLogger.verbose(TAG, "handleDataAvaialbe - setted");
    }

    /**
     * Inner classes with private constructors, so only SearchManager can create these events.
     * Guava's EventBus also delivers to subscribers of a supertype, so a subscriber to
     * SearchSetFilteredDataEvent receives message, user and channel results alike.
     */
    public class SearchSetFilteredMessagesEvent extends SearchSetFilteredDataEvent<Message> {
        private SearchSetFilteredMessagesEvent(ArrayList<Message> messages, SearchParameters parameters) {
            super(messages, parameters);
        }
    }

    public class SearchMoreMessagesAvailableEvent extends SearchMoreDataAvailableEvent {
        private SearchMoreMessagesAvailableEvent(boolean bool) {
            super(bool);
        }
    }

    public class SearchEndedUpdatingMessagesEvent extends SearchEndedUpdatingEvent {
        public SearchEndedUpdatingMessagesEvent() {
        }
    }

    public class SearchStartedUpdatingMessagesEvent extends SearchStartedUpdatingEvent {
        public SearchStartedUpdatingMessagesEvent() {
        }
    }

    public class SearchSetSearchedMessageCountEvent extends SearchSetSearchedCountEvent {
        private SearchSetSearchedMessageCountEvent(long count) {
            super(count);
        }
    }

    /**
     * The count is package-private and has no accessor here.
     */
    public abstract class SearchSetSearchedCountEvent {
        long count;

        private SearchSetSearchedCountEvent(long e) {
            count = e;
        }
    }

    public abstract class SearchSetFilteredDataEvent<T> {
        ArrayList<T> items;
        SearchParameters parameters;

        private SearchSetFilteredDataEvent(ArrayList<T> items, SearchParameters parameters) {
            this.items = items;
            this.parameters = parameters;
        }

        public ArrayList<T> getItems() {
            return items;
        }

        public SearchParameters getParameters() {
            return parameters;
        }
    }

    public abstract class SearchMoreDataAvailableEvent {
        boolean moreDataAvailable;

        private SearchMoreDataAvailableEvent(boolean b) {
            moreDataAvailable = b;
        }

        public boolean getAvailable() {
            return moreDataAvailable;
        }
    }

    public abstract class SearchEndedUpdatingEvent {
        private SearchEndedUpdatingEvent() {
        }
    }

    public abstract class SearchStartedUpdatingEvent {
        private SearchStartedUpdatingEvent() {
        }
    }

    /**
     * Sorts on the chats executor thread, then hands the result to onPostExecute, which sets
     * channels on the main thread; isChannelsUpdating is cleared during the background sort.
     */
    private class ProcessingTask extends AsyncTask<Void, Void, ArrayList<Channel>> {

        final ArrayList<Channel> channelList;

        private ProcessingTask(ArrayList<Channel> list) {
            channelList = list;
        }

        @Override
        protected ArrayList<Channel> doInBackground(Void... params) {
            Collections.sort(channelList, new ChannelComparator());
            isChannelsUpdating = false;
            return channelList;
        }

        @Override
        protected void onPostExecute(ArrayList<Channel> result) {
            channels = result;
        }
    }

    private class ChannelComparator implements Comparator<Channel> {
        StringComparator comp = new StringComparator();

        @Override
        public int compare(Channel first, Channel second) {
            return comp.compare((first).getName(), (second).getName());
        }
    }

    /**
     * Binary search returning the index of an equal element or the position where item would be
     * inserted. For [1, 3, 5] and item 4: mid 1 holds 3 before 4, so low becomes 2; mid 2 holds 5
     * after 4, so high becomes 1; the loop ends and 2 is returned.
     */
    private <T> int insertionIndexOf(T item, ArrayList<T> list, Comp<? super T> comparison) {
        int low = 0;
        int high = list.size() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            if (comparison.compare2(list.get(mid), item)) {
                low = mid + 1;
            } else if (comparison.compare2(item, list.get(mid))) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return low;
    }

    /**
     * compare2(a, b) is true when a must come strictly before b; false both ways means equal.
     */
    interface Comp<T> {
        boolean compare2(T one, T two);
    }

    public class SearchSetFilteredUsersEvent extends SearchSetFilteredDataEvent<User> {
        private SearchSetFilteredUsersEvent(ArrayList<User> users, SearchParameters parameters) {
            super(users, parameters);
        }
    }

    public class SearchSetFilteredChannelsEvent extends SearchSetFilteredDataEvent<Channel> {
        private SearchSetFilteredChannelsEvent(ArrayList<Channel> channels, SearchParameters parameters) {
            super(channels, parameters);
        }
    }

}
