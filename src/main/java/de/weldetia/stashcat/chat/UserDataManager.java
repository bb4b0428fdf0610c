/*
 * Enum singleton that keeps in-memory maps of users and groups, fills them from the local database
 * when it is first used, refreshes them from the server and posts changes on a shared asynchronous
 * event bus. Server replies feed processUsers and processGroups, which run on single-thread
 * executors, so merges into each map happen one at a time, compare against the cached entries,
 * post events and persist the changed records. Users that are asked for but not cached are queued
 * in missingUsers and fetched in one batch once neither a full refresh nor a batch load is
 * running. Clearing swaps in new executors and maps, interrupts work on the old ones and resets
 * the stored update times to the epoch, so the next refresh is not throttled.
 */
package de.weldetia.stashcat.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.GroupRequests;
import de.weldetia.stashcat.actions.ListingRequests;
import de.weldetia.stashcat.database.UserStore;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.ProfileFileConverter;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.diff.GroupDiff;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.settings2.StorageTimeSettings;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.visibility.Visibility;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.endpoints.GroupService;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.messages.Seen;
import de.weldetia.stashcat_api.model.user.Group;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.request.group.CompanyTypeRequest;
import de.weldetia.stashcat_api.request.group.GroupInfoRequest;
import de.weldetia.stashcat_api.request.group.GroupSearchRequest;
import de.weldetia.stashcat_api.params.company.CompanyKeyHashesRequest;
import de.weldetia.stashcat_api.params.company.UserIdsRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("UseSparseArrays")
public enum UserDataManager {

    /**
     * The sole instance; its constructor runs on first access to the enum.
     */
    INSTANCE;

    private static final String TAG = "UserDataManager";
    /**
     * Throttle gap passed to DateUtils.exceedsDifference; a full user refresh with
     * needsProcessedTime is skipped while the last one is closer than this.
     */
    private static final long minDifferenceBetweenUpdates = 300;
    private static final long minDifferenceBetweenGroupUpdates = 300;
    private static final long minDifferenceBetweenGroupMembersUpdates = 300;
    /**
     * Created lazily by getEventBus and shared by all events of this class.
     */
    private static AsyncEventBus eventBus;
    /**
     * Page size for the user listing requests and for the group members request.
     */
    public static final int listingLimit = 750;
    /**
     * A single thread, so user merges and database writes run in the order they were submitted.
     */
    private ExecutorService usersDataExecutor;

    // map of all the user groups
    Map<Long, Group> userGroups = new ConcurrentHashMap<>();

    // map of all the users
    private Map<Long, User> users = new ConcurrentHashMap<>();

    // indicates if the lists are updating
    public boolean isUsersUpdating = false;
    /**
     * Guard for updateGroups; set at the start of a run and cleared by clearGroups or an early
     * return.
     */
    public boolean isGroupsUpdating = false;

    /**
     * True while a batch fetch of missingUsers is in flight; blocks a second batch from starting.
     */
    public boolean isLoadingMissingUsers = false;
    /**
     * Ids waiting for a batch fetch; only ids above 0 that are not already queued are added, and
     * putUsers removes each id as its user arrives.
     */
    Queue<Long> missingUsers = new ConcurrentLinkedQueue<>();

    /**
     * When true, updateUsers ignores the throttle and also fetches the current company; set by
     * clearUsers and setUsersNeedInit, and cleared once every company listing has answered and the
     * last answer was a success.
     */
    private boolean usersNeedInit = false;

    /**
     * Outstanding group-refresh requests; updateGroups sets it to 2, and processGroups posts the
     * general GroupsUpdatedEvent only while it reads 0.
     */
    AtomicInteger updateGroupTasks = new AtomicInteger();

    /**
     * Event classes are inner classes with private constructors, so only this enum creates them;
     * subscribers tell them apart by type.
     */
    public class UsersClearedEvent {
        private UsersClearedEvent() {
            // explicit private
        }
    }

    public class GroupsClearedEvent {
        private GroupsClearedEvent() {
            // explicit private
        }
    }

    public class UsersUpdatedEvent {

        private UsersUpdatedEvent() {
            // explicit private
        }
    }

    public class ActualUsersUpdatedEvent {

        ArrayList<User> users;

        /**
         * The list is kept as passed, not copied.
         */
        private ActualUsersUpdatedEvent(ArrayList<User> users) {
            this.users = users;
        }

        public ArrayList<User> getUsers() {
            return users;
        }
    }

    public class GroupsUpdatedEvent {

        private GroupsUpdatedEvent() {

        }
    }

    /**
     * Carries the changed groups and their diffs from one processGroups run; the diffs may be null
     * for the database load.
     */
    public class ActualGroupsUpdatedEvent {

        ArrayList<GroupDiff> changes;
        ArrayList<Group> groups;

        /**
         * Takes changes first, the reverse of signaliseGroupsUpdated's parameter order.
         */
        private ActualGroupsUpdatedEvent(ArrayList<GroupDiff> changes, ArrayList<Group> groups) {
            this.changes = changes;
            this.groups = groups;
        }

        public ArrayList<Group> getGroups() {
            return groups;
        }

        public ArrayList<GroupDiff> getChanges() {
            return changes;
        }
    }

    /**
     * The executors must exist before initFromDB, because loading groups and adding the
     * placeholder user submit tasks to them.
     */
    UserDataManager() {
        initGroupExecutor();
        initUserExecutor();
        SocketManager.eventBus.register(this);
        initFromDB();

        CompanyDataManager.getEventBus().register(this);
    }

    public void setUsersNeedInit() {
        usersNeedInit = true;
    }

    /**
     * Synchronized so concurrent first calls create a single bus; the cached thread pool lets
     * subscribers run off the posting thread.
     */
    public static synchronized AsyncEventBus getEventBus() {
        if (eventBus == null) {
            ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
            threadFactoryBuilder.setNameFormat("user-group-events-thread-%d");
            ThreadFactory threadFactory = threadFactoryBuilder.build();
            ExecutorService executor = Executors.newCachedThreadPool(threadFactory);
            eventBus = new AsyncEventBus(executor);

        }

        return eventBus;
    }

    private void initUserExecutor() {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat("UserDataManageruser-data-thread-%d");
        ThreadFactory threadFactory = threadFactoryBuilder.build();
        // A single worker keeps user map updates ordered; clearUsers replaces it.
        usersDataExecutor = Executors.newSingleThreadExecutor(threadFactory);
    }

    /**
     * Declared after its use in the constructor order, but assigned by initGroupExecutor before
     * any task is submitted.
     */
    private ExecutorService groupsDataExecutor;

    private void initGroupExecutor() {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat("UserDataManagergroup-data-thread-%d");
        ThreadFactory threadFactory = threadFactoryBuilder.build();
        // A single worker keeps group merges and group database writes ordered.
        groupsDataExecutor = Executors.newSingleThreadExecutor(threadFactory);
    }

    /**
     * Users load on the caller's thread; groups load on the group executor.
     */
    public void initFromDB() {
        initUsersFromDB();
        initGroupsFromDB();
    }

    /**
     * Reads the store on the caller's thread; the placeholder user is added later on the user
     * executor, so it may not be in the map yet when the event is posted.
     */
    public void initUsersFromDB() {
        UserStore store = new UserStore(App.getContext());
        ArrayList<User> users = store.getAllUsers();
        putUsers(users, this.users);
        addDummyUser();
        signaliseUsersUpdated(users);
    }

    public void initGroupsFromDB() {
        groupsDataExecutor.execute(() -> {
            UserStore store = new UserStore(App.getContext());
            ArrayList<Group> groups = store.getGroups(App.getSettingsManager().getCompanySettings().getCompanyId(), false);
            putGroups(groups, userGroups);
            // No diffs are passed for a plain database load, so the event's changes list is null.
            signaliseGroupsUpdated(groups, null);
        });
    }

    public void clearUsersCompanyChange() {
    }

    /**
     * Clears both the groups and users and adds the dummy user again
     */

    public void clear() {
        // The placeholder is re-added after clearUsers, so it goes to the new user executor and
        // the new map.
        clearGroups();
        clearUsers();
        addDummyUser();
    }

    /**
     * Builds a new placeholder each call, with id -1, names and image taken from app resources,
     * and a deleted date at the epoch.
     */
    public User getDummyUser() {
        Context context = App.getContext();
        User dummyUser = new User();
        dummyUser.setId(-1L);
        dummyUser.setFirstName(context.getString(R.string.user_dummy_first_name));
        dummyUser.setLastName(context.getString(R.string.user_dummy_last_name));
        dummyUser.setImage(context.getString(R.string.user_dummy_image));
        dummyUser.setDeleted(new Date(0L));
        return dummyUser;
    }

    private void addDummyUser() {
        usersDataExecutor.execute(() -> {
            User dummyUser = getDummyUser();
            // The same instance is stored under -1 and 0, so lookups for either id find the
            // placeholder.
            users.put(-1L, dummyUser);
            users.put(0L, dummyUser);
        });
    }

    /**
     * The new executor is installed before the old one is shut down, so later submissions never
     * reach a stopped executor; shutdownNow interrupts a running group task and drops queued ones.
     */
    public void clearGroups() {

        ExecutorService executor = groupsDataExecutor;
        initGroupExecutor();
        executor.shutdownNow();
        // update interrupted
        userGroups = new ConcurrentHashMap<>();
        // An epoch update time makes the next throttled updateGroups run at once.
        App.getSettingsManager().getStorageTimeSettings().setGroupsUpdateTime(new Date(0L));
        isGroupsUpdating = false;
        signaliseGroupsCleared();
    }

    public void clearUsers() {
        ExecutorService executor = usersDataExecutor;
        initUserExecutor();
        // Same swap order as clearGroups; pending user merges and database writes on the old
        // executor are dropped.
        executor.shutdownNow();
        // update interrupted
        users = new ConcurrentHashMap<>();
        App.getSettingsManager().getStorageTimeSettings().setUsersUpdateTime(new Date(0L));
        isUsersUpdating = false;
        // Forces the next updateUsers to refetch every company, including the current one.
        usersNeedInit = true;
        signaliseUsersCleared();
    }

    /**
     * Keyed by group id; a later group with the same id overwrites an earlier one.
     */
    private void putGroups(ArrayList<Group> groups, Map<Long, Group> map) {
        Long tmpID;
        for (Group tmpgroup : groups) {
            tmpID = tmpgroup.getId();
            map.put(tmpID, tmpgroup);
        }
    }

    private void putUsers(ArrayList<User> allUsers, Map<Long, User> map) {
        Long tmpID;
        for (User tmpUser : allUsers) {
            tmpID = tmpUser.getId();
            map.put(tmpID, tmpUser);
            // The arrival of a user also takes its id out of the pending fetch queue.
            missingUsers.remove(tmpID);
        }
    }

    public ArrayList<Group> getUserGroups() {
        // A snapshot copy; later changes to the map do not show in it.
        return new ArrayList<>(userGroups.values());
    }

    /**
     * Both throttled, and users for the current company are skipped unless usersNeedInit is set.
     */
    public void update() {
        updateUsers(true, true);
        updateGroups(true);
    }

    /**
     * Runs on the AsyncTask pool; isUsersUpdating makes a second call return while one refresh is
     * running, and each company's listing is merged through processUsers.
     */
    public void updateUsers(boolean needsProcessedTime, boolean isCurrentCompany) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (isUsersUpdating) {
                return;
            }
            isUsersUpdating = true;
            // get the component and settings
            StorageTimeSettings storageSettings = App.getSettingsManager().getStorageTimeSettings();

            // Returns early only when throttling is requested, the last update is within the gap
            // and no init is pending.
            if (needsProcessedTime && !DateUtils.exceedsDifference(storageSettings.getUsersUpdateTime(), new Date(), minDifferenceBetweenUpdates) &&
                    (!usersNeedInit)) {
                isUsersUpdating = false;
                return;
            }

            ApiClient client = ApiProvider.getApi();

            final AtomicInteger numberOfTasks = new AtomicInteger();

            numberOfTasks.set(0);

            ArrayList<Company> companies = CompanyDataManager.INSTANCE.getCompaniesArray();
            if (companies.size() > 0) {
                for (Company company : companies) {
                    // The current company is skipped unless an init is pending; if it is the only
                    // company, a UsersUpdatedEvent is still posted so listeners hear back.
                    if (isCurrentCompany && !usersNeedInit && company.getId() == App.getSettingsManager().getCompanySettings().getCompanyId()) {
                        if (companies.size() == 1) {
                            signaliseUsersUpdated();
                        }
                        continue;
                    }
                    CompanyKeyHashesRequest usersRequest = new CompanyKeyHashesRequest(company.getId());
                    usersRequest.setKeyHashes(true);
                    usersRequest.setLimit(listingLimit);

                    // Counts the outstanding company requests; the last reply, success or error,
                    // clears isUsersUpdating. If every company is skipped, the counter stays 0 and
                    // isUsersUpdating is cleared after the loop.
                    numberOfTasks.incrementAndGet();

                    // The company's user count is narrowed to int for the listing call.
                    client.getUserApi().listUsers(usersRequest, App.getSettingsManager().getUserSettings().getUserId(), (int) company.getUserCount(), (newUsers) -> {
                        processUsers(newUsers);
                        if (numberOfTasks.decrementAndGet() < 1) {
                            isUsersUpdating = false;
                            // The update time and usersNeedInit change only when the last reply is
                            // a success; if the last reply is an error, only the guard is cleared.
                            storageSettings.setUsersUpdateTime(new Date());
                            usersNeedInit = false;

                        }
                    }, (e) -> {
                        // Login-needed errors post no UsersUpdatedEvent.
                        if (e.getCode() != ErrorCode.LOGIN_NEEDED_ERROR.getValue()) {
                            signaliseUsersUpdated();
                        }
                        if (numberOfTasks.decrementAndGet() < 1) {
                            isUsersUpdating = false;
                        }
                    });
                }
            }
            if (numberOfTasks.get() == 0) {
                isUsersUpdating = false;
            }
        });
    }

    public void updateUsers(ArrayList<User> users) {
        processUsers(users);
    }

    public void updateUser(User user) {
        ArrayList<User> usersList = new ArrayList<>(1);
        usersList.add(user);
        processUsers(usersList);
    }

    /**
     * Runs on the AsyncTask pool with isGroupsUpdating as the guard; unlike updateUsers, the
     * throttle here ignores usersNeedInit.
     */
    public void updateGroups(boolean needsProcessedTime) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (isGroupsUpdating) {
                return;
            }
            isGroupsUpdating = true;
            // A new counter for each run, so processGroups reads the count of this run's requests.
            updateGroupTasks = new AtomicInteger(0);
            // get the component and settings
            StorageTimeSettings storageSettings = App.getSettingsManager().getStorageTimeSettings();
            if (needsProcessedTime && !DateUtils.exceedsDifference(storageSettings.getGroupsUpdateTime(), new Date(), minDifferenceBetweenGroupUpdates)) {
                isGroupsUpdating = false;
                return;
            }

            SettingsManager prefs = App.getSettingsManager();

            long companyId = prefs.getCompanySettings().getCompanyId();

            // two tasks: the groups request and the company users request
            updateGroupTasks.set(2);
            // Both listeners get this manager and the company id captured at the start of the run.
            GroupRequests.requestCompanyGroups(new CompanyTypeRequest(companyId, Visibility.ALL), new GroupsFetchListener(this, companyId, storageSettings));

            CompanyKeyHashesRequest usersRequest = new CompanyKeyHashesRequest(companyId);
            usersRequest.setKeyHashes(true);

            usersRequest.setLimit(listingLimit);

            ListingRequests.requestListing(usersRequest, prefs.getUserSettings().getUserId(), (int) prefs.getCompanySettings().getUserCount(), new AllUsersGroupListener(this, companyId));
        });
    }


    /**
     * Keeps the order of the given users, including duplicate ids.
     */
    final List<Long> extractUserIDs(List<User> users) {
        List<Long> ids = new ArrayList<>(users.size());
        for (User user : users) {
            ids.add(user.getId());
        }
        return ids;
    }

    /**
     * Queued on the group executor and a no-op for an empty list. Each incoming group first takes
     * merged data from its cached copy, then counts as changed when it is new or isChanged reports
     * a difference; a new group gets a GroupDiff with a null old side. Only changed groups enter
     * the map, events are posted only for the current company, and the database write is queued
     * behind this task on the same executor.
     */
    final void processGroups(final List<Group> incomingGroups, final long companyId) {
        groupsDataExecutor.execute(() -> {
            if (incomingGroups.size() > 0) {
                ArrayList<Group> changedGroups = new ArrayList<>();
                ArrayList<GroupDiff> changedGroupsDiff = new ArrayList<>();

                Group currentGroup;
                for (Group newGroup : incomingGroups) {
                    currentGroup = userGroups.get(newGroup.getId());
                    if (currentGroup != null)
                        newGroup.merge(currentGroup);
                    if (currentGroup == null || currentGroup.isChanged(newGroup)) {
                        changedGroups.add(newGroup);
                        changedGroupsDiff.add(new GroupDiff(currentGroup, newGroup));
                    }
                }

                putGroups(changedGroups, userGroups);

                if (companyId == App.getSettingsManager().getCompanySettings().getCompanyId()) {
                    // The general event is posted only while no refresh request of the current run
                    // is outstanding.
                    if (updateGroupTasks.get() == 0)
                        signaliseGroupsUpdated();
                    signaliseGroupsUpdated(changedGroups, changedGroupsDiff);
                }

                if (changedGroupsDiff.size() > 0) {
                    updateGroupDataBase(changedGroupsDiff, companyId);
                }
            }
        });
    }

    /**
     * Null or empty input returns before anything is queued. The merge runs on the user executor
     * and builds a new map that then replaces the old one, so readers see either the old or the
     * new map as a whole.
     */
    final void processUsers(final Collection<User> incomingUsers) {
        if (incomingUsers == null || incomingUsers.isEmpty())
            return;
        usersDataExecutor.execute(() -> {
            if (incomingUsers.size() > 0) {
                User currentUser;

                ArrayList<User> changedUsers = new ArrayList<>();
                ArrayList<User> updateUsers = new ArrayList<>();

                for (User newUser : incomingUsers) {
                    // Id 0 holds the placeholder user, so incoming users with that id are ignored.
                    if (newUser.getId() == 0) {
                        continue;
                    }
                    currentUser = users.get(newUser.getId());

                    // Runs even when no cached user exists.
                    newUser.mergeMissingFrom(currentUser);

                    if (currentUser == null || currentUser.isChanged(newUser)) {
                        changedUsers.add(newUser);

                        // When the image differs, the old user's profile is cached by
                        // ProfileFileConverter before the entry is replaced.
                        if (currentUser != null && !currentUser.getImage().equalsIgnoreCase(newUser.getImage())) {
                            ProfileFileConverter.cacheUserProfile(currentUser);
                        }

                        // Every changed user is stored and broadcast, but only new or
                        // significantly changed users are written to the database.
                        if (currentUser == null || currentUser.isSignificantlyChanged(newUser)) {
                            updateUsers.add(newUser);
                        }
                    }
                }

                HashMap<Long, User> newUserMap = new HashMap<>(users);
                putUsers(changedUsers, newUserMap);
                users = newUserMap;

                // Both events are posted after any non-empty batch, even when nothing changed and
                // the list is empty.
                signaliseUsersUpdated();
                signaliseUsersUpdated(changedUsers);

                if (updateUsers.size() > 0) {
                    updateUserDataBase(updateUsers);
                }
            }

            // Each processed batch retries any ids still waiting in the queue.
            if (missingUsers.size() > 0) {
                loadMissingOrUpdatedUsers();
            }
        });
    }

    /**
     * Queued on the group executor, so the write runs after the processGroups task that called it.
     */
    private void updateGroupDataBase(ArrayList<GroupDiff> changedGroupsDiff, long companyId) {
        groupsDataExecutor.execute(() -> {
            UserStore store = new UserStore(App.getContext());
            store.insertGroups(companyId, changedGroupsDiff);
        });
    }

    private void updateUserDataBase(final ArrayList<User> update) {
        usersDataExecutor.execute(() -> {
            UserStore store = new UserStore(App.getContext());
            store.insertOrUpdateUsers(update);
        });
    }

    public ArrayList<User> getUsersArray() {
        // Each user once: the placeholder stands under the ids -1 and 0.
        return new ArrayList<>(new LinkedHashSet<>(users.values()));
    }

    public Map<Long, User> getUsersMap() {
        // A copy, so callers can change it without touching the cache.
        return new HashMap<>(users);
    }

    /**
     * Copies each cached user's image into the Seen entry's device info; an uncached id is queued
     * for loading through getUser and its entry is left as it was.
     */
    public void repairSeenList(ArrayList<Seen> seens) {
        for (Seen tmpSeen : seens) {
            User tmpUser = getUser(tmpSeen.getUserId());
            if (tmpUser != null) {
                tmpSeen.setDeviceInfo(tmpUser.getImage());
            }
        }
    }

    /**
     * Returns the cached users in the order of the given ids; ids not in the cache are left out of
     * the result and handed on to the missing queue. The local missingUsers list is separate from
     * the queue field of the same name.
     */
    public ArrayList<User> getUsersFromArray(Collection<Long> userIDs) {

        ArrayList<User> filteredUsers = new ArrayList<>(userIDs.size());
        ArrayList<Long> missingUsers = new ArrayList<>();
        User tmpUser;

        for (Long userID : userIDs) {
            tmpUser = users.get(userID);
            if (tmpUser != null) {
                filteredUsers.add(tmpUser);
            } else {
                missingUsers.add(userID);
            }
        }

        loadMissingOrUpdatedUsers(missingUsers);

        return filteredUsers;
    }

    public void loadMissingUser(long userID) {
        ArrayList<Long> userIDs = new ArrayList<>(1);
        userIDs.add(userID);
        loadMissingOrUpdatedUsers(userIDs);
    }

    /**
     * Queues positive ids that are not queued yet and starts a batch only when no full refresh or
     * batch load runs; otherwise the ids wait for the next processUsers run. Example: ids {0, 5,
     * 5} with an empty queue add 5 once.
     */
    public void loadMissingOrUpdatedUsers(final ArrayList<Long> userIDs) {

        if (userIDs.size() < 1 && missingUsers.size() < 1) return;

        for (Long userID : userIDs) {
            if (!missingUsers.contains(userID) && userID > 0) {
                missingUsers.add(userID);
            }
        }

        if (!isUsersUpdating && !isLoadingMissingUsers) {
            loadMissingOrUpdatedUsers();
        }
    }

    /**
     * Sends every queued id in one request. Returned users are merged and their ids removed at
     * once; ids the server did not return, and all ids after an error, stay queued for a later
     * try.
     */
    public void loadMissingOrUpdatedUsers() {

        if (missingUsers.size() < 1) return;

        if (!isUsersUpdating && !isLoadingMissingUsers) {
            isLoadingMissingUsers = true;
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                ApiClient apiClient = ApiProvider.getApi();

                UserIdsRequest request = new UserIdsRequest(com.google.common.primitives.Longs.toArray(missingUsers));
                apiClient.getUserApi().getUserInfos(request, (o, rawData) -> {
                    if (o.size() > 0) processUsers(o);
                    // putUsers would remove these ids too, but only later on the user executor;
                    // removing them here takes them out of the queue right away.
                    missingUsers.removeAll(extractUserIDs(o));
                    isLoadingMissingUsers = false;
                }, (apiError) -> {
                    isLoadingMissingUsers = false;
                });
            });
        }
    }

    /**
     * Returns the cached members at once and may start a refresh in the background. A refresh is
     * skipped only when the group was updated within the gap and its count equals the member list
     * size; for example a count of 12 with 10 member ids always refreshes. Unknown group ids
     * return an empty list without a request.
     */
    public ArrayList<User> getGroupUsers(final long groupID) {

        if (userGroups.containsKey(groupID)) {

            ArrayList<User> allGroupUsers = new ArrayList<>();
            final Group group = userGroups.get(groupID);

            if (group.getMembers().size() > 0) {
                allGroupUsers = getUsersFromArray(group.getMembers());
            }

            // find out, if there could be any change to group users
            // if it has been updated recently and if count of users is equal, there is none
            if (!DateUtils.exceedsDifference(group.getDate(), new Date(), minDifferenceBetweenGroupMembersUpdates)
                    && group.getCount() == group.getMembers().size()) {
                return allGroupUsers;
            }

            final long companyId = App.getSettingsManager().getCompanySettings().getCompanyId();
            final long finalGroupID = group.getId();
            final String finalGroupName = group.getName();

            ApiClient apiClient = ApiProvider.getApi();

            GroupSearchRequest request = new GroupSearchRequest(finalGroupID, listingLimit, 0);
            GroupService groupService = apiClient.getGroupService();
            groupService.getGroupMembers(request, group.getCount(), (newUsers) -> {
                ArrayList<Long> userIDs;
                // The member list is set on a copy, so the cached group is changed only through
                // processGroups.
                Group innerGroup = userGroups.get(finalGroupID).copy();
                userIDs = new ArrayList<>(newUsers.size());
                for (User newUser : newUsers) {
                    userIDs.add(newUser.getId());
                }
                innerGroup.setMembers(userIDs);

                ArrayList<Group> groups = new ArrayList<>(1);
                groups.add(innerGroup);

                processGroups(groups, companyId);

            }, (e) -> {
                // If the member request fails, the group info is requested instead and handled by
                // GroupInfoListener.
                GroupRequests.requestGroupsInfo(new GroupInfoRequest(finalGroupID, companyId, finalGroupName),
                        new GroupInfoListener(this, groupID, companyId));
            });

            return allGroupUsers;
        }

        return new ArrayList<>();
    }

    /**
     * Cached ids return their user; an uncached id below 1 gets the placeholder stored under -1.
     * Any other id is queued for loading, null is returned, and the user arrives later through the
     * update events.
     */
    public User getUser(long userID) {

        if (users.containsKey(userID)) {
            return users.get(userID);
        } else if (userID < 1) {
            return users.get(-1L);
        }

        loadMissingUser(userID);
        return null;
    }

    void signaliseUsersUpdated() {
        getEventBus().post(new UsersUpdatedEvent());
    }

    void signaliseUsersUpdated(ArrayList<User> users) {
        getEventBus().post(new ActualUsersUpdatedEvent(users));
    }

    void signaliseGroupsUpdated() {
        getEventBus().post(new GroupsUpdatedEvent());
    }

    /**
     * Passes its arguments to the event constructor in swapped order.
     */
    void signaliseGroupsUpdated(ArrayList<Group> groups, ArrayList<GroupDiff> changes) {
        getEventBus().post(new ActualGroupsUpdatedEvent(changes, groups));
    }

    void signaliseUsersCleared() {
        getEventBus().post(new UsersClearedEvent());
    }

    void signaliseGroupsCleared() {
        getEventBus().post(new GroupsClearedEvent());
    }

    /**
     * A change pushed over the socket for a user reloads that user through the missing queue;
     * other entity types are ignored.
     */
    @Subscribe
    public void onObjectChanged(SocketEvents.ObjectChanged event) {
        switch (event.getEntityType()) {
            case USER:
                loadMissingUser(event.getId());
                break;
        }
    }

    /**
     * With a pending init, a company update refetches users of every company, the current one
     * included.
     */
    @Subscribe
    public void onCompanyUpdate(CompanyDataManager.CompaniesUpdatedEvent event) {
        if (usersNeedInit)
            updateUsers(true, false);
    }
}
