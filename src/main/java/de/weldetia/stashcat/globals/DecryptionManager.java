/*
 * Runs file decryptions on a fixed thread pool and merges duplicate requests. Non-chat decryptions
 * are tracked as DecryptTasks keyed by encrypted file path. A request for a path that is already
 * running only attaches its result callback to that task. Each task removes itself from the list
 * when its completion hook runs. Chat-element decryptions skip this tracking and go straight to
 * the pool.
 */
package de.weldetia.stashcat.globals;

import android.content.Context;

import de.weldetia.stashcat.tasks.DecryptTask;
import de.weldetia.stashcat.files.FileCrypto;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DecryptionManager {
    private static final String logTag = "DecryptionManager";
    /**
     * One thread more than the reported processor count, for example 5 threads on a 4-core device.
     */
    private static final int threadCount = Runtime.getRuntime().availableProcessors() + 1;
    /**
     * The executor running the decryptions.
     */
    private final ExecutorService executor;
    private final ArrayList<DecryptTask> tasks = new ArrayList<>();


    DecryptionManager() {
        com.google.common.util.concurrent.ThreadFactoryBuilder threadFactory = new com.google.common.util.concurrent.ThreadFactoryBuilder();
        threadFactory.setNameFormat(logTag + "-thread-%d");
        this.executor = Executors.newFixedThreadPool(threadCount, threadFactory.build());
    }


    public void decrypt(Context context, File encryptedFile,
                        de.weldetia.stashcat_api.model.cloud.File cloudFile, boolean isUUID,
                        boolean isChatElement, FileCrypto.CryptCallback callback,
                        FileCrypto.BitmapCallback resultCallback) {
        if (!isChatElement) {
            DecryptTask task = findTask(encryptedFile.getAbsolutePath());

            // On a merge only resultCallback is used; this call's crypt callback, cloud file and
            // isUUID are ignored.
            if (task != null) {
                task.addCallback(resultCallback);
            } else {
                task = new DecryptTask(context, encryptedFile, cloudFile, isUUID, callback,
                        (DecryptTask t) -> {
                            tasks.remove(t);
                            StashLogger.debug(logTag, "Decryption after: taskSize: %d",
                                    tasks.size());
                        });
                task.addCallback(resultCallback);
                tasks.add(task);
                task.executeOnExecutor(this.executor);
            }
        } else {
            // Each chat-element request runs on its own, so two requests for the same file decrypt
            // it twice.
            Runnable decryptTask = () -> FileCrypto.decryptFile(context, encryptedFile,
                    cloudFile, callback, null);
            this.executor.submit(decryptTask);
        }
    }


    private DecryptTask findTask(String encryptedPath) {
        for (DecryptTask task : this.tasks) {
            // The comparison ignores case, so paths that differ only in letter case count as the
            // same file.
            if (task.getPath().equalsIgnoreCase(encryptedPath)) {
                return task;
            }
        }
        return null;
    }
}
