/*
 * Central access point that holds the chat, user, notification, file, message and company managers
 * and forwards calls to them. While a manager is still null, the accessors return empty defaults:
 * an empty list, null or an empty string. The constructor starts a handler thread, registers for
 * socket events and assigns the manager fields asynchronously through ManagerInitTask, so early
 * calls can see nulls. The update methods start refreshes on a pool thread and then refresh
 * company settings, which schedules SettingInitTask on the handler; that task builds a
 * GlobalSettingsController whose SettingTaskListener cancels or reposts the task. The class also
 * refreshes the private key when its stored time is outside a tolerance, queues key sync requests
 * to show them as a screen, and reacts to reconnects and company updates.
 */
package de.weldetia.stashcat.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.KeySyncRequestedActivity;
import de.weldetia.stashcat.activities.UnLockActivity;
import de.weldetia.stashcat.results.EndToEndEncryptionSettingController;
import de.weldetia.stashcat.results.GlobalSettingsController;
import de.weldetia.stashcat.database.StatusDao;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.keys.KeyExchange;
import de.weldetia.stashcat.keysync.KeySyncRequestFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.notfication.Notification;
import de.weldetia.stashcat_api.company.CompanyIdParams;
import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public enum DataHolder {
    INSTANCE;

    private static final String TAG = "DataHolder";

    /**
     * Taken from the app component when the singleton is constructed.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private SettingsManager settings = App.getAppComponent();
    /**
     * Read only in initCompanySettingsUpdate; while it is false, every finished settings refresh
     * schedules the settings task.
     */
    private Boolean isSettingProceed = false;

    // Can be null
    UserDataManager userDataManager;
    NotificationDataManager notificationDataManager;
    ChatManager chatDataManager;
    FileDataManager fileDataManager;
    CompanyDataManager companyDataManager;
    MessageManager messageDataManager;
    GlobalSettingsController settingController; // created by task, see initCompanySettingsUpdate and onCompanyUpdated

    // KeySync
    Queue<SocketEvents.BaseKeySyncRequest> unhandledRequests = new ConcurrentLinkedQueue<>();

    /**
     * One shared Runnable instance, so removeCallbacks in SettingTaskListener cancels every
     * pending posting of it at once.
     */
    Runnable task = new SettingInitTask(this);
    /**
     * Its looper runs the settings task, so GlobalSettingsController is constructed on this
     * background thread, not on the main thread.
     */
    private HandlerThread mHandlerThread = new HandlerThread("HandlerThread");

    Handler handler;

    DataHolder() {
        // The thread must be started before getLooper is called, because the looper only exists
        // once the thread is running.
        mHandlerThread.start();
        handler = new Handler(mHandlerThread.getLooper());
        // Registration happens before the managers exist; the socket handlers cope with this
        // through their null checks.
        SocketManager.eventBus.register(DataHolder.this);

        // The manager fields are assigned on a pool thread, so the constructor returns before they
        // are set.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new ManagerInitTask(this));
    }

    public void onOrientationChanged() {
        if (settingController != null) {
            settingController.dismissDialogs();
        }
    }

    public ArrayList<Notification> getNotifications() {
        // Returns a fresh empty list instead of null while no notification manager is set.
        return notificationDataManager != null ? notificationDataManager.getNotificationsArray() : new ArrayList<>();
    }

    public Conversation getConversation(long id) {
        return chatDataManager != null ? chatDataManager.getConversation(id) : null;
    }

    public Conversation getConversationByUserId(long id) {
        return chatDataManager != null ? chatDataManager.getConversationByUserId(id) : null;
    }

    public Conversation getConversationByUserId(long[] ids) {
        return chatDataManager != null ? chatDataManager.getConversationByUserId(ids) : null;
    }

    public Channel getChannel(long id) {
        return chatDataManager != null ? chatDataManager.getChannel(id) : null;
    }

    public String getDecryptedChatKey(long id, EntityType type) {
        // Returns an empty string, not null, when no chat manager is set.
        return chatDataManager != null ? chatDataManager.getEncryptionKey(type, id) : "";
    }

    /**
     * Resets only company-scoped data: channels, groups, company-related users and search.
     * Conversations, files and notifications are kept.
     */
    public void clearCompanyChange() {
        if (chatDataManager != null) {
            chatDataManager.clearChat(EntityType.Channel);
        }
        if (userDataManager != null) {
            userDataManager.clearGroups();
            userDataManager.clearUsersCompanyChange();
        }
        SearchManager.INSTANCE.clear();
    }

    /**
     * Clears every manager already set, plus search. The company manager's clear also swaps its
     * executor, so merges queued before it are discarded.
     */
    public void clearAll() {
        if (chatDataManager != null) {
            chatDataManager.clear();
        }
        if (notificationDataManager != null) {
            notificationDataManager.clear();
        }
        if (userDataManager != null) {
            userDataManager.clear();
        }
        if (fileDataManager != null) {
            fileDataManager.clear();
        }
        if (messageDataManager != null) {
            messageDataManager.clear();
        }
        if (companyDataManager != null) {
            companyDataManager.clear();
        }
        SearchManager.INSTANCE.clear();
    }

    public void updateAll() {
        // Runs the manager updates in this order on a pool thread, skipping any manager that is
        // still null; the settings and private key refreshes follow them.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            StashLogger.debug(TAG, "UpdateAll");
            if (chatDataManager != null) chatDataManager.updateChats();
            if (notificationDataManager != null)
                notificationDataManager.updateNotifications(true);
            if (userDataManager != null) userDataManager.update();
            if (fileDataManager != null) fileDataManager.updateFiles();
            if (companyDataManager != null) companyDataManager.updateCompanies();

            initCompanySettingsUpdate();

            // Update private key
            updatePrivateKey(null);
        });
    }

    /**
     * On a company switch only channels and groups are reloaded, each first from the database and
     * then with an update call passing false.
     */
    public void updateCompanyChange() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (chatDataManager != null) {
                chatDataManager.getChannelsFromDB();
                chatDataManager.updateChannels(false);
            }
            if (userDataManager != null) {
                userDataManager.initGroupsFromDB();
                userDataManager.updateGroups(false);
            }
            initCompanySettingsUpdate();
        });
    }

    /**
     * Loads channels, conversations, users and files from the database before starting the server
     * updates.
     */
    public void updateRestartChange() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (chatDataManager != null) {
                chatDataManager.getChannelsFromDB();
                chatDataManager.getConversationsFromDB();
                chatDataManager.updateChannels();
                chatDataManager.updateConversations();
            }
            if (userDataManager != null) {
                userDataManager.initFromDB();
                userDataManager.update();
            }
            if (fileDataManager != null) fileDataManager.getFilesFromDB();
            if (notificationDataManager != null) notificationDataManager.updateNotifications(false);

            initCompanySettingsUpdate();

        });
    }

    /**
     * The listener ignores its result, so the settings task is posted one second later after a
     * success or a failure alike, as long as isSettingProceed is false.
     */
    private void initCompanySettingsUpdate() {
        updateCompanySettings(result -> {
            if (!isSettingProceed) {
                handler.postDelayed(task, 1000);
            }
        });
    }

    /**
     * Unlike updateAll, this does no settings or private key refresh. Users are marked for
     * re-initialisation before updateUsers is called.
     */
    public void updateStickyManagers() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (companyDataManager != null) companyDataManager.updateCompanies();
            if (chatDataManager != null) chatDataManager.updateConversations();
            if (fileDataManager != null) fileDataManager.updateFiles();
            if (notificationDataManager != null) notificationDataManager.updateNotifications(true);
            if (userDataManager != null) {
                userDataManager.setUsersNeedInit();
                userDataManager.updateUsers(false, false);
            }
        });
    }

    public void removeChannel(long id) {
        if (chatDataManager != null) {
            chatDataManager.removeChat(EntityType.Channel, id);
        }
    }

    public void insertConversation(Conversation conversation) {
        if (chatDataManager != null) {
            chatDataManager.insertChat(conversation);
        }
    }

    public void insertChannel(Channel channel) {
        if (chatDataManager != null) {
            chatDataManager.insertChat(channel);
        }
    }

    // Note: Channels get reset when companyChanged! For remove use removeChannel()
    public void updateChannel(Channel channel) {
        if (chatDataManager != null) {
            chatDataManager.updateChat(channel);
        }
    }

    public void updateConversation(Conversation conversation) {
        if (chatDataManager != null) {
            chatDataManager.updateChat(conversation);
        }
    }

    /**
     * The company id is read once, before the request. Policy settings are applied only when that
     * id is not -1, but account statuses are saved either way. A null listener is allowed.
     */
    public void updateCompanySettings(final UpdateListener updateListener) {
        final ApiClient client = ApiProvider.getApi();
        final long companyID = App.getAppComponent().getCompanySettings().getCompanyId();
        CompanyIdParams params = new CompanyIdParams(companyID);
        client.getCompanyApi().getCompanySettings(params, companySettingsData -> {
            if (companyID != -1L) settings.getCompanyPolicySettings().applySettings(companySettingsData);
            new StatusDao(App.getAppContext()).saveStatuses(companySettingsData.getAccountStatuses());
            if (updateListener != null) updateListener.onResult(true);
        }, error -> {
            if (updateListener != null) updateListener.onResult(false);
        });
    }

    /**
     * With a null listener, a changed key starts the end-to-end encryption flow on the main
     * thread; with a listener, the listener only receives the result.
     */
    public void updatePrivateKey(final UpdateListener updateListener) {
        updatePrivateKeyIfNeeded(updateListener);
    }

    private static void updatePrivateKeyIfNeeded(final UpdateListener updateListener) {
        // Uses isOutsideTolerance with the value 120 to compare the stored private key time with
        // now. If the time is still within tolerance, no request is made and the listener receives
        // false.
        if (!DateUtils.isOutsideTolerance(App.getAppComponent().getNetworkSettings().getPrivateKeyTime(), new Date(), 120L)) {
            if (updateListener != null) updateListener.onResult(false);
            return;
        }

        final ApiClient client = ApiProvider.getApi();
        final RequestParams params = new RequestParams();
        client.getEncryptionApi().getPrivateKey(params, (keyId, key, pubKey, passphrase, createTime, protocol, storageVersion) -> {
            boolean keyUpdated = false;
            final UserInformation authSettings = App.getAppComponent().getAuthSettings();
            // A creation time different from the stored one makes applyKeys install the received
            // key pair, using the stored crypto key.
            if (createTime != authSettings.getKeyCreationTime()) {
                KeyExchange.applyKeys(key, pubKey, passphrase, createTime, protocol, storageVersion, authSettings.getCryptoKey());
                keyUpdated = true;
            } else {
                // With the same creation time, storage version 2 with a non-PEM key flags the pair
                // for conversion and counts as an update. A version-1 record holding a PEM key is
                // only bumped to version 2, with no dialog.
                if (storageVersion == 2 && !CryptoUtils.isPemKey(key)) {
                    App.getAppComponent().getAuthSettings().setNeedsToConvertKeyPair(true);
                    keyUpdated = true;
                } else if (authSettings.getKeyVersion() == 1 && CryptoUtils.isPemKey(key)) {
                    authSettings.setKeyVersion(2L);
                }
            }
            // A caller's listener takes precedence. The encryption flow starts only when no
            // listener was passed and keyUpdated is true.
            if (updateListener != null) updateListener.onResult(true);
            else if (keyUpdated) {
                // Posted to the main looper because it builds UI on the current activity; if that
                // activity is not a BaseActivity, nothing happens.
                new Handler(Looper.getMainLooper()).post(() -> {
                    Activity currentActivity = App.getCurrentActivity();
                    if (!(currentActivity instanceof BaseActivity)) {
                        return;
                    }
                    final BaseActivity activity = (BaseActivity) currentActivity;
                    EndToEndEncryptionSettingController endtoEndController;
                    endtoEndController = new EndToEndEncryptionSettingController(activity);
                    endtoEndController.setListener(() -> {
                    });
                    // The controller is registered as the result listener before handleEncryption
                    // runs, so results of screens it opens reach it.
                    activity.setResultListener(endtoEndController);
                    endtoEndController.handleEncryption();
                });
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            if (updateListener != null) updateListener.onResult(false);
        });
    }

    public void startSendService() {
        // SendService.running is checked on the calling thread. The start itself is posted to the
        // main thread and skipped if there is no current activity, but the "started" log is
        // written regardless.
        if (!SendService.running) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Activity activity = App.getCurrentActivity();
                if (activity != null) activity.startService(new Intent(activity, SendService.class));
            });
            StashLogger.debug(TAG, "SendService was started");
        } else {
            StashLogger.debug(TAG, "SendService was running");
        }
    }

    /* KEYSYNC BEGIN */
    public void showKeysyncRequest() {
        // Requests stay queued while the unlock or key sync screen is showing, there is no
        // activity, or no private key is loaded. They wait until showKeysyncRequest runs again in
        // a suitable state.
        if (unhandledRequests.size() > 0) {
            Activity currentActivity = App.getCurrentActivity();
            boolean keyLoaded = App.getAppComponent().getAuthSettings().getPrivateKey() != null;

            if (currentActivity instanceof UnLockActivity || currentActivity instanceof KeySyncRequestedActivity ||
                    currentActivity == null || !keyLoaded) {
                return;
            }
            // Takes one request per call. Only KeySyncRequest objects are offered in this class,
            // so the head of the queue is cast to that type.
            SocketEvents.KeySyncRequest request = (SocketEvents.KeySyncRequest) unhandledRequests.poll();

            ViewUtils.runOnUiThreadSafely(currentActivity, () -> {
                Bundle params = new Bundle();
                params.putString("device_id", request.getDeviceId());
                params.putString("ip", request.getIp());
                params.putParcelable("location", request.getLocation());
                params.putLong("timestamp", request.getTimestamp());
                params.putString("worm", request.getWorm());
                Intent intent = new Intent(currentActivity, KeySyncRequestedActivity.class);
                intent.putExtra("targetFragment", KeySyncRequestFragment.class);
                intent.putExtra("params", params);
                currentActivity.startActivity(intent);
            });
        }
    }

    /* KEYSYNC END */

    /* SOCKET */
    @Subscribe
    public void onDisconnected(SocketEvents.Disconnected disconnected) {
        StashLogger.info(TAG, "Socket Disconnected");
    }

    @Subscribe
    public void onReconnected(SocketEvents.Reconnected reconnected) {
        // After a reconnect all data is refreshed and the send service is started if it is not
        // running.
        updateAll();
        startSendService();
    }

    @Subscribe
    public void onCompanyUpdated(CompanyDataManager.CompaniesUpdatedEvent event) {
        ArrayList<Company> companies = new ArrayList<>(event.getCompanies());
        long companyID = App.getAppComponent().getCompanySettings().getCompanyId();

        for (Company company : companies) {
            if (company.getId() == companyID && company.getSettings() != null) {
                GlobalSettingsController.setSettingsChecked(false);
                if (company.getSettings() != null) {
                    App.getAppComponent().getCompanyPolicySettings().applySettings(company.getSettings());
                }
                handler.postDelayed(task, 2000); // time in milliseconds
            }
        }
    }

    /* KEYSYNC */
    @Subscribe
    public void onKeySyncRequestReceive(SocketEvents.KeySyncAbort abort) {
        // Removal uses equals, so an abort drops a queued request only if it compares equal to it.
        unhandledRequests.remove(abort);
    }

    @Subscribe
    public void onKeySyncRequestReceive(SocketEvents.KeySyncRequest keySyncRequest) {
        // The request is queued first. showKeysyncRequest then shows the head of the queue, which
        // may be an older request.
        unhandledRequests.offer(keySyncRequest);
        showKeysyncRequest();
    }


    /**
     * Receives true on success, and false when the request failed or, for the key, was skipped as
     * still within tolerance.
     */
    public interface UpdateListener {
        void onResult(boolean success);
    }
}
