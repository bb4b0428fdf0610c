/*
 * Keeps an in-memory copy of cloud files as two maps, one from file id to file and one from folder
 * id to its ordered child ids, and keeps it in step with the server, the local database, the local
 * copies on disk and socket notices. Inserts, moves, updates, removals and listings are queued on
 * one single-thread executor, while server requests run on the AsyncTask pool and pass their
 * results back to that executor. A load starts from the database at construction and continues
 * from the server through updateFolder and processFiles, which share the runningActivities
 * counter: each queued listing adds one, each finished or failed one subtracts one, and reaching
 * zero ends the cycle. Each change is posted as an event on a lazily built AsyncEventBus, and the
 * storage quota is cached alongside.
 */
package de.weldetia.stashcat.chat;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.database.FileDao;
import de.weldetia.stashcat.database.FileReferenceTable;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.endpoints.FileApi;
import de.weldetia.stashcat_api.error.types.ErrorCode;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.cloud.StorageQuota;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.files.FileSingleIdParams;
import de.weldetia.stashcat_api.files.FolderTypeParams;
import de.weldetia.stashcat_api.files.TypeIdParams;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("UseSparseArrays")
public enum FileDataManager {
    /**
     * The single instance; first use builds the executor, subscribes to socket file events and
     * queues the database load.
     */
    INSTANCE;

    private static final String TAG = "FileDataManager";
    /**
     * Shared by all change notices; built on first use by getEventBus and reused after that.
     */
    private static AsyncEventBus eventBus;
    /**
     * Single thread on which inserts, moves, updates, removals and listings run in the order they
     * were queued; clear() swaps in a new one.
     */
    private ExecutorService dataExecutor = null;
    /**
     * File id to latest known file state; processFiles replaces the whole map at once rather than
     * editing it in place.
     */
    private Map<Long, File> files = new HashMap<>();
    /**
     * Folder id to its children's ids in the order the last listing returned them; a folder with
     * no entry is unknown and addFileToFolder ignores it. Lists are replaced, never edited after
     * being stored.
     */
    private Map<Long, ArrayList<Long>> folderTree = new HashMap<>();
    /**
     * True while an update cycle runs; updateFiles returns early when it is set, and the last
     * finishing listing clears it.
     */
    public boolean isFilesUpdating = false;
    /**
     * Listings queued but not yet finished, counted through addRunningActivities; a cycle ends
     * when it drops below 1.
     */
    private long runningActivities = 0;
    /**
     * Last quota loaded by updateQuota for any scope; null until then and after clear().
     */
    private StorageQuota quota;
    /**
     * Set when processFiles stages a new or changed file; it decides whether a folder event and a
     * database write follow, and it is reset only when writeOfflineFiles actually writes.
     */
    private boolean changed = false;
    /**
     * False until the first cycle (the database load) reaches zero; until then updateFolder does
     * nothing, writeOfflineFiles skips writing and recursion reads children from the database.
     */
    private boolean initFinished = false;
    /**
     * Makes getFilesFromDB load at most once.
     */
    private boolean initOfflineFilesStarted = false;

    /**
     * Order matters: the executor must exist before getFilesFromDB queues onto it.
     */
    FileDataManager() {
        initDataExecutor();
        SocketManager.eventBus.register(this);
        getFilesFromDB();
    }

    private void initDataExecutor() {
        ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
        builder.setNameFormat(TAG + "-data-thread-%d");
        dataExecutor = Executors.newSingleThreadExecutor(builder.build());
    }

    /**
     * Synchronized so that concurrent first callers share one bus. Handlers run on a cached thread
     * pool, so posting returns without waiting for subscribers and handlers may run in parallel.
     */
    public synchronized static AsyncEventBus getEventBus() {
        if (eventBus == null) {
            ThreadFactoryBuilder builder = new ThreadFactoryBuilder();
            builder.setNameFormat(TAG + "-vent-thread-%d");
            ExecutorService fileEventExecutor = Executors.newCachedThreadPool(builder.build());
            eventBus = new AsyncEventBus(fileEventExecutor);
        }
        return eventBus;
    }


    /**
     * Swaps in a fresh executor before shutting down the old one, so tasks queued after this call
     * land on the new thread, while shutdownNow drops queued tasks and interrupts the running one;
     * that interrupt is what processFiles checks before publishing.
     */
    public void clear() {
        ExecutorService lastExecutor = dataExecutor;
        initDataExecutor();
        lastExecutor.shutdownNow();
        files = new HashMap<>();
        folderTree = new HashMap<>();
        isFilesUpdating = false;
        quota = null;
        synchronized (this) {
            // Reset under the same lock addRunningActivities uses, so a concurrent delta is not
            // lost.
            runningActivities = 0;
        }
    }

    /**
     * Applies delta under the instance lock and returns the new count, so a caller can tell in one
     * step whether it finished last; for example, a count of 1 with delta -1 returns 0 and the
     * callers' < 1 test passes.
     */
    private synchronized long addRunningActivities(long delta) {
        runningActivities += delta;
        return runningActivities;
    }

    /**
     * Copies the map but not the File objects, so callers may change the returned map but share
     * the file instances.
     */
    public Map<Long, File> getFilesMap() {
        return new HashMap<>(files);
    }

    /**
     * Resolves ids in the given order; ids with no entry in files are skipped, so the result can
     * be shorter than the input.
     */
    public ArrayList<File> getFilesByArray(Collection<Long> folderTree) {
        ArrayList<File> result = new ArrayList<>(folderTree.size());
        for (Long id : folderTree) {
            File file = this.files.get(id);
            if (file != null) {
                result.add(file);
            }
        }
        return result;
    }

    /**
     * Answers at once from the cached tree, empty for an unknown folder; with updateCurrent it
     * also queues an age-checked refresh whose result arrives only through events.
     */
    public ArrayList<File> getFilesArray(long folder, boolean updateCurrent) {
        ArrayList<File> filesArray;
        if (folderTree.containsKey(folder)) {
            filesArray = getFilesByArray(folderTree.get(folder));
        } else {
            filesArray = new ArrayList<>();
        }
        if (updateCurrent)
            updateFolder(folder, false, true);
        return filesArray;
    }

    public void updateFiles() {
        updateFiles(true);
    }

    /**
     * checkAge false forces a server reload; with checkAge true the reload is skipped unless
     * isOutsideTolerance reports the stored files update time outside the auto-update interval
     * from now.
     */
    public void updateFiles(boolean checkAge) {
        if (isFilesUpdating) return;
        isFilesUpdating = true;

        SettingsManager settings = App.getAppComponent();
        Date lastLogin = settings.getNetworkSettings().getFilesUpdateTime();
        long autoUpdateInterval = settings.getAutoUpdateInterval();
        if (checkAge && !DateUtils.isOutsideTolerance(lastLogin, new Date(), autoUpdateInterval)) {
            isFilesUpdating = false;
            return;
        }

        // A negative count is reset so the < 1 tests of the new cycle start from zero.
        if (runningActivities < 0) runningActivities = 0;
        // Only the root (id 0) is listed, without recursion, and the quota is refreshed alongside.
        updateFolder(0, false, checkAge);
        updateQuota();
    }

    /**
     * Returns without effect before initFinished is set; otherwise it takes one count that
     * processFiles or the error callback gives back.
     */
    public void updateFolder(long folderId, boolean recursive, boolean checkAge) {
        if (!initFinished)
            return;
        StashLogger.debug(TAG, "updateFolder id: %d", folderId);
        // Incremented before the task is queued. The matching decrement happens in processFiles on
        // success, or in the error callback on failure.
        addRunningActivities(1);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {

            // The root is never skipped; another folder is skipped when its own latest content
            // update lies within the auto-update interval, and this early exit must give back the
            // count taken above.
            if (checkAge && folderId != 0) {
                long autoUpdateInterval = App.getAppComponent().getAutoUpdateInterval();
                File file = files.get(folderId);
                if (file != null && !DateUtils.isOutsideTolerance(file.getLatestFolderContentUpdate(), new Date(), autoUpdateInterval)) {
                    addRunningActivities(-1);
                    isFilesUpdating = false;
                    signaliseFilesUpdated();
                    return;
                }
            }
            // Lists the folder in the personal scope of the signed-in user.
            FolderTypeParams params = new FolderTypeParams(folderId, ScopeType.Personal, App.getAppComponent().getAuthSettings().getUserId(), false);
            getCon().getFileApi().getFolderContent(params,
                    files -> {
                        StashLogger.debug(TAG, "online - got list of %d files", files.size());
                        processFiles(folderId, files, recursive);
                    },
                    apiError -> {
                        // Only the last outstanding listing ends the cycle. A login-needed error
                        // ends it with no event and no database write; other errors still post the
                        // event and save what is cached.
                        if (addRunningActivities(-1) < 1) {
                            isFilesUpdating = false;
                            if (apiError.getCode() == ErrorCode.LOGIN_NEEDED_ERROR.getValue()) {
                                return;
                            }
                            signaliseFilesUpdated();
                            writeOfflineFiles();
                        }
                    });
        });
    }

    /**
     * Copies the list before removing, so a reader holding the old list is not disturbed; the long
     * argument boxes to Long, so remove(Object) removes by value, not by index. Unknown folders
     * are left alone.
     */
    private void removeFileFromFolder(long folderKey, long fileKey) {
        if (folderTree.containsKey(folderKey)) {
            ArrayList<Long> folderList = new ArrayList<>(folderTree.get(folderKey));
            folderList.remove(fileKey);
            folderTree.put(folderKey, folderList);
        }
    }

    /**
     * Appends the id only if the folder is known and does not list it yet, again replacing the
     * list instead of editing it.
     */
    private void addFileToFolder(long folderKey, long fileKey) {
        if (folderTree.containsKey(folderKey)) {
            ArrayList<Long> folderList = folderTree.get(folderKey);
            if (!folderList.contains(fileKey)) {
                folderList = new ArrayList<>(folderList);
                folderList.add(fileKey);
                folderTree.put(folderKey, folderList);
            }
        }
    }

    /**
     * Acts only on a name change: the local copy and its cache file are renamed to the paths of
     * the new state, and either one that cannot be renamed is deleted instead.
     */
    private void updateLocalFileName(File oldFileState, File updatedFileState) {
        if (!updatedFileState.getName().equals(oldFileState.getName())) {
            java.io.File oldLocalFile = FileUtils.getLocalFile(oldFileState);
            java.io.File newLocalFile = FileUtils.getLocalFile(updatedFileState);

            java.io.File oldLocalCache = FileCrypto.getCacheFile(oldLocalFile);

            boolean oldLocalFileExists = oldLocalFile.exists();
            boolean oldLocalCacheExists = oldLocalCache.exists();

            if (oldLocalFileExists) {
                if (!oldLocalFile.renameTo(newLocalFile)) {
                    StashLogger.debug(TAG, "local file deleted [ %b ]", oldLocalFile.delete());
                }
            }

            if (oldLocalCacheExists && !oldLocalCache.renameTo(FileCrypto.getCacheFile(newLocalFile))) {
                StashLogger.debug(TAG, "local file deleted [ %b ]", oldLocalCache.delete());
            }
        }
    }


    /**
     * A known id is handed to updateFile. A new one is stored and, only when it belongs to the
     * signed-in user's personal scope, linked under parentId, with an empty child list if it is a
     * folder.
     */
    public void insertFile(long parentId, File file) {
        dataExecutor.execute(() -> {
            long fileKey = file.getId();
            File currentFileState = this.files.get(fileKey);
            if (currentFileState == null) {
                this.files.put(fileKey, file);

                if (file.getType() == ScopeType.Personal && file.getType_id() == App.getAppComponent().getAuthSettings().getUserId()) {
                    if (file.isFolder())
                        this.folderTree.put(file.getId(), new ArrayList<>());
                    addFileToFolder(parentId, fileKey);
                }

                signaliseFileInserted(parentId, file);

                updateQuota();
                writeOfflineFiles();
            } else {
                updateFile(file);
            }
        });
    }


    /**
     * Unlinks the file from the old parent, sets the new parent on the given object and links it
     * under the new one; on either side a parent absent from folderTree is skipped.
     */
    public void moveFile(long oldParentId, long newParentId, File file) {
        dataExecutor.execute(() -> {
            long fileKey = file.getId();
            removeFileFromFolder(oldParentId, fileKey);
            file.setParent_id(newParentId);
            this.files.put(fileKey, file);
            addFileToFolder(newParentId, fileKey);

            signaliseFileMoved(oldParentId, newParentId, file);

            writeOfflineFiles();
        });
    }


    /**
     * Fetches the file's info from the server and applies it through updateFile(File); no error
     * listener is passed.
     */
    public void updateFile(long fileId) {
        FileSingleIdParams params = new FileSingleIdParams(fileId);
        getCon().getFileApi().getFileInfo(params, this::updateFile, null);
    }


    /**
     * Applies a full or partial file state and posts a FileUpdatedEvent even when nothing changed.
     */
    public void updateFile(File file) {
        dataExecutor.execute(() -> {
            long fileKey = file.getId();
            long parentId = file.getParent_id();
            // Status des Files, bevor es aktualiert wird
            File currentFileState = this.files.get(fileKey);
            /* Die neuen Infos werden in die Liste eingefügt.
             * Fehlende Werte werden aus dem alten Zustand übernommen.
             */
            this.files.put(fileKey, file);
            // The merge runs after the put, on the same object, so the map ends up holding the
            // merged state; currentFileState is null for an unknown id.
            file.mergeMissingFromOld(currentFileState);

            if (currentFileState != null) {
                if (currentFileState.isChanged(file)) {

                    // A changed parent drops the id from the old parent's list; the new parent
                    // link is added below.
                    if (currentFileState.getParent_id() != parentId) {
                        removeFileFromFolder(currentFileState.getParent_id(), currentFileState.getId());
                    }
                    updateLocalFileName(currentFileState, file);
                }
            }
            // addFileToFolder ignores duplicates, so linking an unchanged file again adds nothing.
            if (file.getType() == ScopeType.Personal && file.getType_id() == App.getAppComponent().getAuthSettings().getUserId()) {
                addFileToFolder(parentId, fileKey);
            }

            signaliseFileUpdated(parentId, file);

            writeOfflineFiles();
        });
    }


    /**
     * A file known in memory is dropped from the map and from its parent's list. Otherwise the
     * database copy, if there is one, is used to post the event and delete the local copies, and
     * its row is removed directly.
     */
    public void removeFile(long parentId, long fileId) {
        dataExecutor.execute(() -> {
            if (files.containsKey(fileId)) {
                File file = files.get(fileId);
                files.remove(fileId);
                removeFileFromFolder(parentId, fileId);

                signaliseFileRemoved(parentId, file);
                deleteLocalFiles(file);
                writeOfflineFiles();
                updateQuota();
            } else {
                File file = new FileDao(App.getAppContext()).getFile(fileId);
                if (file != null) {
                    signaliseFileRemoved(file.getParent_id(), file);
                    deleteLocalFiles(file);
                    new FileDao(App.getAppContext()).removeFile(file);
                }
            }
        });
    }

    /**
     * Deletes both the working copy and the preview copy, together with the cache file of each.
     */
    private void deleteLocalFiles(File file) {
        java.io.File localFile = FileUtils.getLocalFile(file);
        java.io.File localFileCache = FileCrypto.getCacheFile(localFile);
        java.io.File destFile = FileUtils.getPreviewFile(file);
        java.io.File destFileCache = FileCrypto.getCacheFile(destFile);

        // Each delete result is ignored, and a missing file is simply skipped.
        if (localFile.exists()) {
            localFile.delete();
        }
        if (localFileCache.exists()) {
            localFileCache.delete();
        }
        if (destFile.exists()) {
            destFile.delete();
        }
        if (destFileCache.exists()) {
            destFileCache.delete();
        }
    }

    /**
     * Like removeFile, but it also drops the folder's own child list. The children stay in files,
     * and the in-memory path deletes no local copies; the database fallback posts the same event a
     * file removal would.
     */
    public void removeFolder(long parentId, long fileId) {
        dataExecutor.execute(() -> {
            if (files.containsKey(fileId)) {
                File file = files.get(fileId);
                files.remove(fileId);
                folderTree.remove(fileId);
                removeFileFromFolder(parentId, fileId);

                signaliseFolderRemoved(parentId, file);

                writeOfflineFiles();
                updateQuota();
            } else {
                File file = new FileDao(App.getAppContext()).getFile(fileId);
                if (file != null) {
                    signaliseFileRemoved(file.getParent_id(), file);
                    deleteLocalFiles(file);
                    new FileDao(App.getAppContext()).removeFile(file);
                }
            }
        });
    }


    /**
     * Merges one folder listing into the cache as one task on dataExecutor. New or changed files
     * go into a copy of the map, which replaces this.files only at the end, so the second loop can
     * still compare against the old states. Child ids keep the listing's order without duplicates
     * and become the folder's list.
     */
    private void processFiles(long queryFolderId, ArrayList<File> files, final boolean recursive) {
        dataExecutor.execute(() -> {
            ArrayList<File> filesToUpdate = new ArrayList<>();
            Map<Long, File> updatedFileTree = new HashMap<>(this.files);
            ArrayList<Long> keysFileOrder = new ArrayList<>();
            for (File file : files) {
                long fileKey = file.getId();
                File currentFileState = this.files.get(fileKey);
                // Filled from the cached state before the change test.
                file.mergeMissingFromOld(currentFileState);

                if (currentFileState == null || currentFileState.isChanged(file)) {
                    filesToUpdate.add(file);
                    updatedFileTree.put(fileKey, file);

                    this.changed = true;
                }
                if (!keysFileOrder.contains(file.getId())) {
                    keysFileOrder.add(fileKey);
                }
                // Recursion adds one to the counter for each subfolder: after init through
                // updateFolder, which fetches from the server, and during init directly with the
                // children stored in the database. That processFiles call only queues a task, so
                // it runs after the current one on the same thread.
                if (file.isFolder() && recursive) {
                    if (initFinished) {
                        updateFolder(fileKey, true, false);
                    } else {
                        addRunningActivities(1);
                        processFiles(fileKey, getDatabaseUtils().getFileReferences(fileKey), true);
                    }
                }
            }
            /*
             *  Die Files, bei welchen sich der Status geändert hat,
             *  werden danach überprüft ob sich der Name eines files
             *  verändert hat. Bei Namensänderung werden auch die
             *  lokalen Files gecheckt und ggf angepasst. Zusätzlich
             *  wird beachtet ob das File verschoben wurde und ggf
             *  nicht mehr in diesem Ordner liegt. In diesem Fall wird
             *  das file auch aus dem Baum gelöscht.
             */
            for (File file : filesToUpdate) {
                File currentFileState = this.files.get(file.getId());
                if (currentFileState != null) {
                    updateLocalFileName(currentFileState, file);

                    if (currentFileState.getParent_id() != file.getParent_id()) {
                        removeFileFromFolder(currentFileState.getParent_id(), currentFileState.getId());
                    }
                }
            }

            // A cleared manager drops this listing instead of restoring the old map.
            if (Thread.currentThread().isInterrupted())
                return;
            this.files = updatedFileTree;
            folderTree.put(queryFolderId, keysFileOrder);

            // Only the listed folder's own entry gets the timestamp, and only after init, so a
            // database load does not mark a folder as fresh for updateFolder's age check.
            File folderFile = this.files.get(queryFolderId);
            if (folderFile != null && initFinished) {
                folderFile.setLatestFolderContentUpdate(new Date());
            }

            if (changed) {
                signaliseFilesUpdated(queryFolderId, ScopeType.Personal, App.getAppComponent().getAuthSettings().getUserId());
            }

            // The last finisher ends the cycle. Example from getFilesFromDB: the count is 1; the
            // root lists two folders, giving 3; the root finishes, giving 2; each subfolder
            // finishes, giving 1 and then 0, if neither has subfolders. At that first end
            // writeOfflineFiles still sees initFinished false and writes nothing.
            if (addRunningActivities(-1) < 1) {
                isFilesUpdating = false;
                if (changed) writeOfflineFiles();
                initFinished = true;
                signaliseFilesUpdated();
            }
        });
    }


    /**
     * Looks only at a known folder's cached children, without triggering a refresh, and returns
     * the first child with exactly this name and folder flag, or null.
     */
    public File getFileByName(long folderKey, String fileName, boolean isFolder) {
        if (folderTree.containsKey(folderKey)) {
            ArrayList<File> folderFiles = getFilesArray(folderKey, false);
            for (File file : folderFiles) {
                if (file.getName().equals(fileName) &&
                        file.isFolder() == isFolder) {
                    return file;
                }
            }
        }
        return null;
    }


    private ApiClient getCon() {
        return ApiProvider.getApi();
    }


    /**
     * Reads the cache directly; null for an id that has not been loaded.
     */
    public File getFile(long fileId) {
        return files.get(fileId);
    }

    /**
     * Personal quota of the signed-in user, with no listener.
     */
    public void updateQuota() {
        updateQuota(null, ScopeType.Personal, App.getAppComponent().getAuthSettings().getUserId());
    }

    /**
     * Runs on the AsyncTask pool. On success the result replaces the cached quota whatever the
     * scope, a QuotaChangedEvent is posted and then the listener, if any, is called; on error only
     * the listener hears of it.
     */
    public void updateQuota(UpdateQuotaListener l, ScopeType scopeType, long id) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> getCloudSpaceDetails(scopeType, id,
                storageQuota -> {
                    setQuota(storageQuota);
                    signaliseQuotaChanged();

                    if (l != null) l.onQuotaLoaded(storageQuota);
                },
                error -> {
                    if (l != null) l.onQuotaError(error);
                    StashLogger.error(TAG, "failed to get quota...");
                }));
    }

    public boolean hasAvailableSpace(StorageQuota quota) {
        return quota.getFree().getKilobytes() > 0;
    }

    /**
     * Critical at 10 percent free or less: 10 is critical, 11 is not.
     */
    public boolean isCloudSpaceCritical(StorageQuota quota) {
        return quota.getFree().getPercent() <= 10;
    }

    /**
     * Compares against the cached quota, which must have been loaded first; a null file gives
     * false.
     */
    public boolean hasEnoughSpaceForFile(File file) {
        return file != null && file.getSize() < quota.getFree().getKilobytes();
    }


    public void getCloudSpaceDetails(ScopeType scopeType, long id, FileApi.QuotaListener l, ApiRequestTask.OnErrorListener errorListener) {
        TypeIdParams params = new TypeIdParams(scopeType, id);
        getCon().getFileApi().getQuota(params, l, errorListener);
    }

    public void setQuota(StorageQuota quota) {
        this.quota = quota;
    }

    public StorageQuota getQuota() {
        return quota;
    }

    /**
     * A cached quota is passed to the listener synchronously on the caller's thread; otherwise it
     * is loaded asynchronously for the signed-in user's personal scope.
     */
    public void getQuota(UpdateQuotaListener l) {
        if (quota != null) {
            l.onQuotaLoaded(quota);
        } else {
            updateQuota(l, ScopeType.Personal, App.getAppComponent().getAuthSettings().getUserId());
        }
    }

    /**
     * Before init this does nothing and leaves changed set; after init it replaces the stored
     * references with the whole current map and clears changed.
     */
    private void writeOfflineFiles() {
        if (!initFinished)
            return;

        StashLogger.debug(TAG, "Count to write: %d", files.size());
        StashLogger.debug(TAG, "Count written: %d", getDatabaseUtils().replaceFileReferences(files));
        changed = false;
    }

    /**
     * The guard is checked on dataExecutor, so repeated calls queue up and only the first one
     * loads. The count taken here is given back when processFiles finishes the root.
     */
    public void getFilesFromDB() {
        dataExecutor.execute(() -> {
            if (initOfflineFilesStarted)
                return;
            initOfflineFilesStarted = true;

            addRunningActivities(1);
            ArrayList<File> filesFromDB = getDatabaseUtils().getFileReferences(0);
            StashLogger.debug(TAG, "DB Row-Count: %d", filesFromDB.size());
            processFiles(0, filesFromDB, true);
        });
    }

    /**
     * Builds a new table helper on each call.
     */
    public FileReferenceTable getDatabaseUtils() {
        return new FileReferenceTable(App.getAppContext());
    }

    /**
     * Carries no data; posted when a whole update cycle ends or is skipped.
     */
    public class FilesUpdatedEvent {
        private FilesUpdatedEvent() {
        }
    }

    void signaliseFilesUpdated() {
        getEventBus().post(new FilesUpdatedEvent());
    }

    /**
     * Posted after a listing changed something, naming the listed folder.
     */
    public class FolderUpdatedEvent extends BaseFileEvent {
        long folderId;

        private FolderUpdatedEvent(long folderId, ScopeType type, long typeId) {
            super(type, typeId);
            this.folderId = folderId;
        }

        public long getFolderId() {
            return folderId;
        }
    }

    void signaliseFilesUpdated(long folderId, ScopeType type, long typeId) {
        getEventBus().post(new FolderUpdatedEvent(folderId, type, typeId));
    }


    public class FileUpdatedEvent extends BaseFileEvent {
        File file;
        long parentId;

        private FileUpdatedEvent(File file, long parentId) {
            super(file.getType(), file.getType_id());
            this.file = file;
            this.parentId = parentId;
        }

        public File getFile() {
            return file;
        }

        public long getParentId() {
            return parentId;
        }
    }

    void signaliseFileUpdated(long parentId, File file) {
        getEventBus().post(new FileUpdatedEvent(file, parentId));
    }


    public class FileMovedEvent extends BaseFileEvent {
        File file;
        long oldParentId, newParentId;

        private FileMovedEvent(long oldParentId, long newParentId, File file) {
            super(file.getType(), file.getType_id());
            this.file = file;
            this.oldParentId = oldParentId;
            this.newParentId = newParentId;
        }

        public File getFile() {
            return file;
        }

        public long getOldParentId() {
            return oldParentId;
        }

        public long getNewParentId() {
            return newParentId;
        }
    }

    void signaliseFileMoved(long oldParentId, long newParentId, File file) {
        getEventBus().post(new FileMovedEvent(oldParentId, newParentId, file));
    }


    public class FileInsertedEvent extends BaseFileEvent {
        File file;
        long parentId;

        private FileInsertedEvent(File file, long parentId) {
            super(file.getType(), file.getType_id());
            this.file = file;
            this.parentId = parentId;
        }

        public File getFile() {
            return file;
        }

        public long getParentId() {
            return parentId;
        }
    }

    void signaliseFileInserted(long parentId, File file) {
        getEventBus().post(new FileInsertedEvent(file, parentId));
    }


    public class FileRemovedEvent extends BaseFileEvent {
        File file;
        long parentId;

        private FileRemovedEvent(File file, long parentId) {
            super(file.getType(), file.getType_id());
            this.file = file;
            this.parentId = parentId;
        }

        public File getFile() {
            return file;
        }

        public long getParentId() {
            return parentId;
        }
    }

    void signaliseFileRemoved(long parentId, File file) {
        getEventBus().post(new FileRemovedEvent(file, parentId));
    }

    /**
     * Posts the same FileRemovedEvent type that a file removal posts.
     */
    void signaliseFolderRemoved(long parentId, File folder) {
        getEventBus().post(new FileRemovedEvent(folder, parentId));
    }


    public class QuotaChangedEvent {
        private QuotaChangedEvent() {
        }
    }

    void signaliseQuotaChanged() {
        StashLogger.debug("QuotaEvent", "signaliseQuotaChanged -> " + TAG);
        getEventBus().post(new QuotaChangedEvent());
    }


    /**
     * Called through SocketManager.eventBus for socket file notices; each case only queues work on
     * dataExecutor, so the bus thread does not wait. Statuses other than these three are ignored.
     */
    @Subscribe
    public void onFileChanged(SocketEvents.FileChanged fileChanged) {
        File file = fileChanged.getFile();
        switch (fileChanged.getStatus()) {
            case CREATED:
                insertFile(file.getParent_id(), file);
                break;
            case DELETED:
                if (file.isFolder())
                    removeFolder(file.getParent_id(), file.getId());
                else
                    removeFile(file.getParent_id(), file.getId());
                break;
            case OK:
                updateFile(file);
                break;
        }
    }

    /**
     * Callback for updateQuota and getQuota; onQuotaError fires only when the request fails.
     */
    public interface UpdateQuotaListener {
        void onQuotaLoaded(StorageQuota quota);

        void onQuotaError(ApiError error);
    }

    /**
     * Records the scope and owning id of the affected file, or of the folder for
     * FolderUpdatedEvent, which subscribers can filter on.
     */
    public abstract class BaseFileEvent {
        final ScopeType type;
        final long typeId;

        private BaseFileEvent(ScopeType type, long typeId) {
            this.type = type;
            this.typeId = typeId;
        }

        public ScopeType getType() {
            return type;
        }

        public long getTypeId() {
            return typeId;
        }
    }

}
