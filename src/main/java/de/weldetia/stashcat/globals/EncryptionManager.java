package de.weldetia.stashcat.globals;

import android.content.Context;

import de.weldetia.stashcat.tasks.EncryptTask;
import de.weldetia.stashcat.callbacks.EncryptionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A simple class to manage the order of encryptions.
 * <p>
 * Runs the {@link EncryptTask}s on a fixed thread pool.
 */
public class EncryptionManager {
    private static final String logTag = "EncryptionManager";
    private static final int threadCount = Runtime.getRuntime().availableProcessors() + 1;

    /**
     * The working queue storing the running encryptions.
     */
    final ArrayList<EncryptTask> tasks = new ArrayList<>();

    /**
     * The executor running the {@link EncryptTask}s.
     */
    private final ExecutorService executor;

    /**
     * Creates a new instance and its executor.
     */
    EncryptionManager() {
        com.google.common.util.concurrent.ThreadFactoryBuilder threadFactory = new com.google.common.util.concurrent.ThreadFactoryBuilder();
        threadFactory.setNameFormat(logTag + "-thread-%d");
        this.executor = Executors.newFixedThreadPool(threadCount, threadFactory.build());
    }

    public void encrypt(Context context, File sourceFile, de.weldetia.stashcat_api.model.cloud.File cloudFile,
                        EncryptionListener listener){
        EncryptTask task = findTask(sourceFile.getAbsolutePath());

        // A request for a path that is already being encrypted only adds a listener.
        if (task != null) {
            task.addListener(listener);
        }else {
            task = new EncryptTask(sourceFile, cloudFile, new EncryptionTaskCallbackImpl(this));
            task.addListener(listener);
            tasks.add(task);
            // The absolute source path is passed as the task parameter.
            task.executeOnExecutor(this.executor, sourceFile.getAbsolutePath());
        }

    }


    /**
     * Iterates through the {@link #tasks} and finds a {@link EncryptTask} that contains the
     * provided unencrypted path.
     *
     * @param unencryptedPath A {@link String} containing the absolute path to the unencrypted file
     * @return The {@link EncryptTask} {@link #tasks} that contains the provided unencrypted path.
     * If no such task exists <code>null</code> is returned.
     */
    private EncryptTask findTask(String unencryptedPath) {
        // A null path never matches, so a new task is started.
        if (unencryptedPath != null) {
            for (EncryptTask task : this.tasks) {
                // Compared case-insensitively, like DecryptionManager.
                if (task.getPath().equalsIgnoreCase(unencryptedPath)) {
                    return task;
                }
            }
        }
        return null;
    }
}
