/*
 * Starts and tracks file downloads and chunked uploads on a shared cached thread pool, as a lazily
 * created singleton. Running tasks are kept in taskMap under a tag object, held only by
 * WeakReference, so the map alone does not keep a task reachable. downloadFile checks free space,
 * then either joins a running DownloadTask for the same target path or starts a new one.
 * uploadFile first obtains an upload URL from the API, then starts a ChunkedUploadTask.
 * cancelTransfersFor stops everything tied to one tag: the tracked task, matching OkHttp calls and
 * the TransferManager transfer.
 */
package de.weldetia.stashcat.actions;

import android.os.AsyncTask;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.tasks.ChunkedUploadTask;
import de.weldetia.stashcat.tasks.DownloadTask;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.files.FileUploadParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTransferManager extends ApiAccessor {
    private static final String TAG = "FileTransferManager";

    private static FileTransferManager instance;

    /**
     * The key is the tag given to addTask: the cloud File for downloads, and task.getTag() for
     * uploads.
     */
    private Map<Object, WeakReference<AsyncTask>> taskMap;

    private ExecutorService executor;

    private FileTransferManager() {
    }

    public static FileTransferManager getInstance() {
        if (instance == null) {
            instance = new FileTransferManager();
            instance.taskMap = new HashMap<>();

            ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
            threadFactoryBuilder.setNameFormat(TAG + "-thread-%d");
            // A cached pool grows as needed, so several transfers run at once instead of queueing
            // on AsyncTask's default serial executor. Its threads are named
            // FileTransferManager-thread-N.
            instance.executor = Executors.newCachedThreadPool(threadFactoryBuilder.build());
        }
        return instance;
    }

    public void downloadFile(String url, File target, de.weldetia.stashcat_api.model.cloud.File cloudFile, FileCallbacks callback, boolean isDownloadGroup) {

        StashLogger.debug(TAG, "url: %s file: %s", url, target.getName());
        if(!FileUtils.hasEnoughSpaceFor(cloudFile)) {
            StashLogger.debug(TAG, "downloadFile: not enough storage");
            callback.onError(App.getAppContext().getString(R.string.not_enough_storage_download_message));
            return;
        }
        // An empty url does nothing, and no callback fires.
        if (!url.equalsIgnoreCase("")) {
            DownloadTask existingTask = findDownloadTask(target.getAbsolutePath());

            // If the target or its cache file already exists, the callback only joins a running
            // task; with no such task nothing starts and the callback is not called.
            if (target.exists() || FileCrypto.getCacheFile(target).exists()) {
                if (existingTask != null) {
                    existingTask.addListener(callback);
                }
            } else {
                if (existingTask != null) {
                    existingTask.addListener(callback);
                } else {
                    // The last argument is the cloudFile for group downloads and null otherwise.
                    DownloadTask downloadTask = new DownloadTask(target, cloudFile, this, isDownloadGroup ? cloudFile : null);
                    downloadTask.addListener(callback);
                    // The task is stored under cloudFile, but findDownloadTask matches by the
                    // task's path, not by this key.
                    addTask(cloudFile, downloadTask);

                    downloadTask.executeOnExecutor(executor, url);
                }
            }
        }
    }

    public void uploadFile(FileUploadParams uploadParams, ChunkedUploadTask.UploadListener callback, ChunkedUploadTask.OnErrorListener errorCallback, ChunkedUploadTask.ChunkUploadListener chunkUploadListener, boolean shouldUpdateFile) {

       getApi().getFileApi().launchUpload(uploadUrl -> {
           ChunkedUploadTask task = new ChunkedUploadTask(uploadUrl, uploadParams, callback::onUploadFinished, errorCallback, chunkUploadListener, shouldUpdateFile);
           addTask(task.getTag(), task);
           task.executeOnExecutor(executor);
        });

    }



    public DownloadTask findDownloadTask(String path) {
        for (Map.Entry<Object, WeakReference<AsyncTask>> entry : taskMap.entrySet()) {
            AsyncTask t = entry.getValue().get();
            // Cleared weak references return null and fail instanceof, so they are skipped; paths
            // compare ignoring case, and the first match in HashMap order wins.
            if (t instanceof DownloadTask) {
                DownloadTask task = ((DownloadTask) t);
                if (task.getPath().equalsIgnoreCase(path)) {
                    return task;
                }
            }
        }
        return null;
    }

    public void removeTask(Object tag) {
        StashLogger.info(TAG, "%s\nTaskMap size: %d", taskMap.remove(tag) != null ? "Task Removed" : "Nothing to remove", taskMap.size());
    }

    private void addTask(Object tag, AsyncTask task) {
        // A second task under an equal tag replaces the first entry, which cancelTransfersFor can
        // then no longer reach.
        taskMap.put(tag, new WeakReference<>(task));
        StashLogger.info(TAG, "Added task, size of map is now %d", taskMap.size());
    }

    private void cancelTask(Object tag) {
        WeakReference<AsyncTask> taskWeakReference = taskMap.get(tag);
        if (taskWeakReference != null) {
            AsyncTask task = taskWeakReference.get();
            if (task != null) {
                // cancel(false) does not interrupt a running doInBackground; the task must check
                // isCancelled to stop early.
                task.cancel(false);
            }
        }
    }

    public void cancelTransfersFor(Object tag) {
        getInstance().cancelTask(tag);

        // Cancel HTTP calls that carry this tag
        for (okhttp3.Call t : ApiConfig.getPushClient().dispatcher().queuedCalls()) {
            Object tag2 = t.request().tag();
            // Queued and running calls are listed separately, so both lists are scanned. tag must
            // be non-null, because equals is called on it.
            if (tag.equals(tag2)) {
                t.cancel();
            }
        }

        for (okhttp3.Call t : ApiConfig.getPushClient().dispatcher().runningCalls()) {
            Object tag2 = t.request().tag();
            if (tag.equals(tag2)) {
                t.cancel();
            }
        }

        TransferManager.getInstance().cancelTransfer(tag);
    }
}
