package de.weldetia.stashcat.globals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import com.google.gson.Gson;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.tasks.ChunkedUploadTask;
import de.weldetia.stashcat.other.CancelTransferReceiver;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Tracks up- and downloads and shows their progress as notifications.
 */
public class TransferManager {

    /**
     * The tag of this class
     */
    final private static String TAG = TransferManager.class.getSimpleName();

    /**
     * Created on first use by getEventBus() and shared by every instance; only touched under that
     * method's class lock.
     */
    private static EventBus eventBus = null;

    /**
     * Eagerly built at class load, so App.getAppContext() must already return a context when
     * TransferManager is first referenced.
     */
    private static final TransferManager instance = new TransferManager();

    /**
     * Holds all {@link Progress}-Objects referenced by the items they belong to
     */
    private Map<Object, Progress> progressByItem = new HashMap<>();

    /**
     * Contains all {@link NotificationCompat.Builder}s referenced by the ids of the
     * {@link Progress}-objects of them.
     * This map is used to update the notifications.
     */
    private Map<Integer, NotificationCompat.Builder> buildersById = new HashMap<>();

    /**
     * In order to do everything non-blocking, we have an {@link ExecutorService}
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * The {@link TransferManager} holds a reference to the {@link NotificationManager} to avoid
     * looking it up again
     */
    private NotificationManager notificationManager;

    private TransferManager() {
        notificationManager = (NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * @return The instance of the {@link TransferManager}
     */
    public static TransferManager getInstance() {
        return instance;
    }

    /**
     * Lazily creates the event bus that delivers transfer events on a cached thread pool.
     */
    public static synchronized EventBus getEventBus() {
        if (eventBus == null) {
            ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
            threadFactoryBuilder.setNameFormat(TAG + "-event-thread-%d");
            ExecutorService es = Executors.newCachedThreadPool(threadFactoryBuilder.build());
            eventBus = new AsyncEventBus(es);
        }
        return eventBus;
    }

    /**
     * Start monitoring of a new download
     *
     * @param itemToDownload the item that is going to be downloaded
     */
    public void startDownload(final Object itemToDownload) {
        if (itemToDownload != null) {
            // All map access runs on the single-thread executor, so the two HashMaps are only ever
            // touched by one thread and need no locking.
            executor.execute(() -> {
                int id;
                if (itemToDownload instanceof File) {
                    File f = (File) itemToDownload;
                    // File ids are multiplied by 10 so the last digit is 0, keeping them apart
                    // from the random ids ending in 1 (download) or 2 (upload). Ids above
                    // Integer.MAX_VALUE wrap when cast.
                    id = (int) f.getId() * 10;
                } else {
                    // Non-file downloads get a random id of the form n*10+1 with n in 0..999, e.g.
                    // 0.4567 gives 456*10+1 = 4561; two items can draw the same id and then share
                    // a builder and notification.
                    id = (int) (Math.random() * 1000) * 10 + 1;
                }
                Progress progress = new Progress(id, TransferType.DOWNLOAD);
                // The event is posted before the item is put into the map, so a listener reacting
                // at once may not find it through getProgress yet.
                postEvent(new ProgressChangedEvent(progress, itemToDownload));
                progressByItem.put(itemToDownload, progress);
                updateNotification(itemToDownload, progress);
            });
        }
    }

    /**
     * Start monitoring of a new upload
     *
     * @param itemToUpload the item that is going to be uploaded
     */
    public void startUpload(final Object itemToUpload) {
        if (itemToUpload != null) {
            executor.execute(() -> {
                // Same scheme as downloads but ending in 2, e.g. 0.0123 gives 12*10+2 = 122;
                // unlike startDownload no start event is posted.
                int id = (int) (Math.random() * 1000) * 10 + 2;
                Progress progress = new Progress(id, TransferType.UPLOAD);
                progressByItem.put(itemToUpload, progress);
                updateNotification(itemToUpload, progress);
            });
        }
    }

    /**
     * Updates or creates a notification for the given {@link Progress} and holds a
     * reference to the {@link NotificationCompat.Builder} that created it, so later updates reuse it
     * @param itemForTransfer the item that has been transferred, which is used to store the progress
     * @param progress the progress of the transfer
     */
    private void updateNotification(Object itemForTransfer, Progress progress) {
        // Download-name
        String name;
        // gets the name of the file if possible
        if (itemForTransfer instanceof File) {
            File f = (File) itemForTransfer;
            name = f.getName();
        } else if (itemForTransfer instanceof String) {
            name = (String) itemForTransfer;
        } else if (itemForTransfer instanceof ChunkedUploadTask.UploadTag) {
            ChunkedUploadTask.UploadTag fUTag = (ChunkedUploadTask.UploadTag) itemForTransfer;
            name = fUTag.getFileName();
        } else {
            // Fallback title for unknown item types, e.g. "DownloadID 4561".
            name = progress.getType().getTypeString() + "ID " + progress.getId();
        }

        // try to retrieve a previously created builder
        NotificationCompat.Builder builder = buildersById.get(progress.getId());

        // If the builder is null, it's the first retrieval
        if (builder == null) {
            StashLogger.debug(TAG, "builder was null");
            // create a new Builder
            builder = new NotificationCompat.Builder(App.getAppContext(), progress.getType().getTypeString());
            // Oreo needs a NotificationChannel for the builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the type string, so all downloads share one channel and all
                // uploads another; creating an existing channel again is harmless.
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(progress.getType().getTypeString());
                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(progress.getType().getTypeString(), "transfer_channel", NotificationManager.IMPORTANCE_HIGH);
                }
                notificationManager.createNotificationChannel(notificationChannel);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setPriority(1);
            } else {
                builder.setPriority(4);
            }
            // set the name as title of the notification
            builder.setContentTitle(name);
            // set the type of the transfer as content
            builder.setContentText(progress.getType().getTypeString() + " in progress");
            // set an with the type matching icon
            builder.setSmallIcon(progress.getType() == TransferType.DOWNLOAD ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_upload);
            builder.setNumber(-1);

            // add a cancel-button
            String cancelTextButton = App.getAppContext().getString(R.string.cancel);

            // The PendingIntent's request code is the progress id, so each transfer gets its own
            // intent and FLAG_CANCEL_CURRENT replaces only that transfer's earlier one.
            NotificationCompat.Action cancelAction = new NotificationCompat.Action.Builder(R.drawable.ic_cancel_white_24dp, cancelTextButton, createCancelIntent(progress, itemForTransfer)).build();
            builder.addAction(cancelAction);

            // put builder in map
            buildersById.put(progress.getId(), builder);
        }
        // If the progress is not finished
        if (!progress.finished) {
            // and we know how big the file is
            if (progress.getTotal() > 0) {
                // set the progress
                builder.setProgress(100, progress.getPercent(), false);
                builder.setOnlyAlertOnce(true);
            } else {
                // set indeterminate progress
                builder.setProgress(100, 0, true);
            }
        } else {
            // set a checkmark as icon
            builder.setSmallIcon(R.drawable.ic_done_white_24dp);
            // we have the check as icon now instead of the type, so that does not need to appear
            builder.setContentText(progress.getType().getTypeString() + " complete");
            builder.setTimeoutAfter(1000L);
            // ok, take this progress indicator away
            builder.setProgress(0, 0, false);
            builder.setOnlyAlertOnce(false);
        }
        // time when the transferManager was notified
        long now = System.currentTimeMillis();
        // skip the update if the notification was updated less than a second ago
        if (progress.getLastNotified() == 0 || now - progress.getLastNotified() > 1000) {
            notificationManager.notify(progress.getId(), builder.build());
            progress.setLastNotified(now);
        }
        // of course we remove the progress from all internal maps when the transfer is complete
        if (progress.finished) {
            // Finishing drops the builder and cancels the notification, so a later update for the
            // same item finds no progress and is ignored.
            removeProgress(itemForTransfer);
        }
    }

    /**
     * @param itemToGetProgressFrom the item to get the progress from
     * @return the progress of the transfer, if present
     */
    @Nullable
    public Progress getProgress(Object itemToGetProgressFrom) {
        // Reads the map from the caller's thread while the executor may be writing it.
        Progress p = progressByItem.get(itemToGetProgressFrom);
        return p;
    }

    /**
     * Remove the progress from all internal maps
     *
     * @param itemToRemove the item that is associated with the progress to remove
     */
    private void removeProgress(Object itemToRemove) {
        // Removing the progress first means a second cancel or finish for the same item does
        // nothing.
        Progress p = progressByItem.remove(itemToRemove);
        if (p != null) {
            buildersById.remove(p.getId());
            notificationManager.cancel(p.getId());
        }
    }

    /**
     * Cancels the transfer of the given item and removes its notification
     *
     * @param itemToCancel the item that has been associated with the transfer
     */
    public void cancelTransfer(Object itemToCancel) {
        executor.execute(() -> {
            Progress prog = progressByItem.get(itemToCancel);
            if (prog != null) {
                // Mark the progress finished
                prog.setFinished(true);
                // Remove all references to this transfer
                removeProgress(itemToCancel);
                // Send an event
                postEvent(new TransferCanceledEvent(prog, itemToCancel));
            }
        });
    }

    /**
     * Update progress of a transfer
     *
     * @param item      the item we are transferring
     * @param progress  the number of bytes transferred so far
     * @param total     the total number of bytes to transfer
     * @param isFailure true if the transfer has ended
     */
    void updateProgress(final Object item, final long progress, final long total, final boolean isFailure) {
        if (item == null) {
            // we have no item to add the progress too...
            return;
        }
        executor.execute(() -> {
            // retrieve the progress, for later comparison
            Progress currentProgress = progressByItem.get(item);

            if (currentProgress != null) {
                // save the percent, so we can compare it later
                int percent = currentProgress.getPercent();
                // If no file size has been provided go and get it from the File object - only works for files
                long newTotal = (total == -1) && (item instanceof File) ? ((File) item).getSize()*1024 : total;
                // update the progress
                currentProgress.update(progress, newTotal, isFailure);
                // update notification when
                // progress is different
                // the transfer has ended
                if (percent != currentProgress.getPercent() || isFailure) {
                    updateNotification(item, currentProgress);
                }

                EventBus bus = getEventBus();
                // An ending transfer (isFailure true) sends a finished event, otherwise a changed
                // event.
                bus.post(isFailure ? new TransferFinishedEvent(currentProgress, item) : new ProgressChangedEvent(currentProgress, item));
            }
        });
    }

    /**
     * Creates a {@link PendingIntent} that cancels the transfer
     *
     * @return a {@link PendingIntent} that cancels the transfer on click
     */
    private PendingIntent createCancelIntent(Progress progress, Object item) {
        Intent cancelIntent = new Intent(App.getAppContext(), CancelTransferReceiver.class);
        cancelIntent.setAction("action_cancel");
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        // The item is serialized to JSON so the cancel receiver can rebuild it; the type is sent
        // alongside to say which kind of transfer to cancel.
        String tagjson = gson.toJson(item);
        bundle.putString("transfer_tag", tagjson);
        bundle.putSerializable("TRANSFER_TYPE", progress.getType());
        cancelIntent.putExtras(bundle);
        return PendingIntent.getBroadcast(App.getAppContext(), progress.getId(), cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void postEvent(ProgressEvent event) {
        getEventBus().post(event);
    }


    /**
     * Possible types of transfers
     */
    public enum TransferType {
        DOWNLOAD("Download"), UPLOAD("Upload");

        /**
         * String-representation
         */
        private final String typeString;

        /**
         * @param typeString the string that is stored in the object
         */
        TransferType(final String typeString) {
            this.typeString = typeString;
        }

        public String getTypeString() {
            return typeString;
        }
    }

    /**
     * Represents the progress of an arbitrary {@link TransferType} for a file
     */
    public static class Progress {
        private long total;
        private long current;
        private boolean finished;
        private int id;
        private TransferType type;
        private long lastNotified;

        /**
         * Constructs a new {@link Progress} object for a given
         *
         * @param id   the unique id of the transfer
         * @param type the type of the transfer
         */
        Progress(int id, TransferType type) {
            total = 0;
            current = 0;
            finished = false;
            this.id = id;
            this.type = type;
            lastNotified = 0;
        }

        /**
         * private constructor, for cloning purpose
         *
         * @param other the other object that is cloned
         */
        private Progress(Progress other) {
            total = other.total;
            current = other.current;
            finished = other.finished;
            this.id = other.id;
            this.type = other.type;
            this.lastNotified = other.lastNotified;
        }

        /**
         * @return  a clone of this {@link Progress}
         */
        @NonNull
        @Override
        public Progress clone() {
            return new Progress(this);
        }

        /**
         * @return the total size of the file to transfer
         */
        public long getTotal() {
            return total;
        }

        /**
         * Update the current progress
         *
         * @param progress  the current progress in bytes
         * @param total     the total filesize in bytes
         * @param isFailure true if the transfer has finished
         */
        public void update(long progress, long total, boolean isFailure) {
            // Overwrites total on every call, so a caller passing 0 makes the percentage fall back
            // to 0.
            this.total = total;
            current = progress;
            finished = isFailure;
        }

        /**
         * Calculates the percent of the progress. Returns 0 if the total is not known.
         *
         * @return the percent of the progress. A number between 0 and 100;
         */
        public int getPercent() {
            // Integer math in long before the cast, e.g. 512 of 2048 bytes gives 51200/2048 = 25;
            // if current exceeds total the result goes above 100.
            return total > 0 ? (int) (current * 100 / total) : 0;
        }

        /**
         * Used to mark the {@link Progress} a finished
         *
         * @param finished true if the transfer has finished or failed
         */
        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        /**
         * @return if the transfer has finished
         */
        public boolean isFinished() {
            return finished;
        }


        /**
         * @return The time in millis when the notification of this transfer was last updated
         */
        public long getLastNotified() {
            return lastNotified;
        }

        /**
         * @param lastNotified The time in millis when the notification of this transfer was last updated
         */
        public void setLastNotified(long lastNotified) {
            this.lastNotified = lastNotified;
        }

        /**
         * @return the unique id of this transfer
         */
        public int getId() {
            return id;
        }

        /**
         * @return the type of the transfer
         */
        public TransferType getType() {
            return type;
        }
    }

    /**
     * The base of all {@link TransferManager} eventBus-events
     */
    public static abstract class ProgressEvent {

        private Progress progress;
        private Object item;

        /**
         * @param progress The progress that was changed
         */
        protected ProgressEvent(Progress progress, Object item) {
            // Events hold a copy, so later updates to the live Progress on the executor do not
            // change what listeners see.
            this.progress = progress.clone();
            this.item = item;
        }

        /**
         * @return The changed progress
         */
        public Progress getProgress() {
            return progress;
        }

        /**
         * @return The transferred item
         */
        public Object getItem() {
            return item;
        }

    }

    /**
     * Event triggered, when a progress was changed
     */
    public static class ProgressChangedEvent extends ProgressEvent {

        /**
         * @param progress The progress that was changed
         */
        public ProgressChangedEvent(Progress progress, Object item) {
            super(progress, item);
        }

    }

    /**
     * Event triggered, when a {@link TransferType} was finished
     */
    public static class TransferFinishedEvent extends ProgressEvent {

        /**
         * @param progress The progress that was changed
         */
        public TransferFinishedEvent(Progress progress, Object item) {
            super(progress, item);
        }

    }

    /**
     * Event triggered, when a {@link TransferType} was canceled
     */
    public static class TransferCanceledEvent extends ProgressEvent {

        /**
         * @param progress The progress that was canceled
         */
        public TransferCanceledEvent(Progress progress, Object item) {
            super(progress, item);
        }

    }
}
