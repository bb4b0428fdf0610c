/*
 * Runs API requests on a shared cached thread pool and keeps a list of the tasks in flight. A new
 * request with the same URL and parameters joins the running task instead of starting another.
 * Tasks are added by enqueue, looked up by findTask through their masked URL and removed through
 * removeTask, while cancelAll empties the list and cancels each task. A static callback, shared by
 * all instances, is told about session errors.
 */
package de.weldetia.stashcat_api.endpoints;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskManager {

    public interface SessionErrorCallback {
        void onSessionError();
    }

    /**
     * Threads are named after ApiRequestTask, as in ApiRequestTask-thread-0,
     * ApiRequestTask-thread-1 and so on.
     */
    private static final String tag = ApiRequestTask.class.getSimpleName();
    private static SessionErrorCallback errorCallback;
    private final ArrayList<ApiRequestTask> tasks = new ArrayList<>();
    private final ExecutorService executor;
    private boolean cancelling = false;

    protected TaskManager() {

        ThreadFactoryBuilder factoryBuilder = new ThreadFactoryBuilder();
        factoryBuilder.setNameFormat(tag + "-thread-%d");
        executor = Executors.newCachedThreadPool(factoryBuilder.build());
    }

    public void notifySessionError() {
        if (errorCallback != null) {
            errorCallback.onSessionError();
        }
    }

    public void cancelAll() {
        // While this flag is set, enqueue cancels new tasks instead of running them.
        cancelling = true;
        // The copy lets the shared list be cleared before any task is cancelled, so the loop never
        // walks the live list.
        ArrayList<ApiRequestTask> cancelRequest = new ArrayList<>(tasks);
        tasks.clear();
        for (ApiRequestTask task : cancelRequest) {
            if (task != null) {
                task.cancelRequest();
            }
        }
        cancelling = false;
    }

    public static void setSessionErrorCallback(SessionErrorCallback callback) {
        errorCallback = callback;
    }

    public boolean enqueue(String url, RequestParams requestParams, ApiRequestTask.listenerModel listener) {
        // An empty URL is ignored, and the method returns true in every case.
        if (!url.equalsIgnoreCase("")) {
            // an already running request with the same url and params gets the listener as well
            ApiRequestTask task = findTask(url, requestParams);
            if (task != null) {
                task.addListener(listener);
            } else {
                task = new ApiRequestTask(url, this);
                task.addListener(listener);

                if (!cancelling) {
                    try {
                        tasks.add(task);
                        task.executeOnExecutor(executor, requestParams);
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        task.cancelRequest();
                    }

                } else {
                    task.cancelRequest();
                }
            }
        }
        return true;
    }

    private ApiRequestTask findTask(String url, RequestParams params) {
        ArrayList<ApiRequestTask> taskList = new ArrayList<>(tasks);

        for (ApiRequestTask t : taskList) {
            if (t == null) {
                continue;
            }
            // Without params, the masked URL must equal the bare URL; otherwise it must equal the
            // URL followed by params.toParams(). Case is ignored in both comparisons.
            if (params == null && t.getMaskedUrl().equalsIgnoreCase(url)) {
                return t;
            } else if (params != null && t.getMaskedUrl().equalsIgnoreCase(url + params.toParams())) {
                return t;
            }
        }
        return null;
    }

    public void removeTask(ApiRequestTask task) {
        // Logs whether the task was present and how many tasks remain.
        StashLogger.info("ConnectionManager", "%s\nTask size: %d", (tasks.remove(task) ? "Task Removed" : "Nothing to remove"), tasks.size());
    }

}
