/*
 * Background service that sends locally stored unsent messages one at a time. A Timer runs
 * SendTimerTask every 500 ms. A tick with network calls sendPendingMessages, which sets
 * inProgress, cancels the timer and loads the unsent list on AsyncTask's pool. Empty entries are
 * deleted and the first real message is sent through the message API. Each finished item calls
 * onMessageProcessed, which lowers pendingCount on singleThreadExecutor and restarts the timer
 * once the count drops below 1. An empty list stops the service, and send results are posted as
 * SentEvent on the static eventBus.
 */
package de.weldetia.stashcat.other;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.database.MessageDatabase;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.enums.DeliveryStatus;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.request.conversation.MessageSendRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SendService extends Service {

    static String logTag = "SendService";
    /**
     * Static, so startTimer in a new service instance cancels a timer left by an earlier one.
     */
    private static Timer timer;
    /**
     * Set by startTimer and cleared in onDestroy.
     */
    public static boolean running = false;
    public static boolean active;
    /**
     * True from the start of a send round until its count reaches zero or the timer is stopped;
     * while it is true, startTimer returns without doing anything.
     */
    private static boolean inProgress = false;

    public static AsyncEventBus eventBus;

    static {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat(logTag + "-event-thread-%d");
        ExecutorService executorService = Executors.newCachedThreadPool(threadFactoryBuilder.build());
        eventBus = new AsyncEventBus(executorService);
    }

    private TimerTask timerTask;
    /**
     * Number of list items still waiting for a result in the current round; after its first
     * assignment in a round it is changed only on singleThreadExecutor.
     */
    private int pendingCount = 0;
    ExecutorService singleThreadExecutor;

    public SendService() {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat(this.logTag + "-thread-%d");
        // One worker thread, so count updates queued from the send loop and from API callbacks run
        // one after another in queue order.
        this.singleThreadExecutor = Executors.newSingleThreadExecutor(threadFactoryBuilder.build());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        startTimer();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and so restarts the timer.
        return START_STICKY;
    }

    private void startTimer() {
        // A running round owns the timer; starting a new one here would let a second round run
        // alongside it.
        if (inProgress) {
            StashLogger.info(logTag, "Repeat blockiert - isProgress = true");
            return;
        }

        if (timer != null) {
            timer.cancel();
        }

        // A cancelled java.util.Timer cannot take new tasks, so a new Timer and a new task are
        // created each time.
        timer = new Timer();
        timerTask = new SendTimerTask(this);

        timer.purge();
        // The first tick runs at once, then one every 500 ms.
        timer.scheduleAtFixedRate(timerTask, 0, 500);
        running = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        StashLogger.info(logTag, "SendService destroyed");
        running = false;
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timerTask.cancel();
        inProgress = false;
    }

    final void sendPendingMessages(final Context context) {
        if (!inProgress) {
            inProgress = true;
            // Cancelled so no further ticks start rounds until restartTimerIfIdle creates a new
            // timer.
            timer.cancel();

            StashLogger.info(logTag, "Aktion ausgeführt - isProgress = %b", inProgress);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                final ArrayList<Message> sendlist = (new MessageDatabase(context)).getUnsentMessages();
                // The count starts at the whole list. Each round sends at most one message, so the
                // count is cut to that one message before it is sent, and its callback restarts
                // the timer.
                pendingCount = sendlist.size();

                if (pendingCount == 0) {
                    stopSelf();
                    stopTimer();
                    StashLogger.info(logTag, "stopSelf -> Sendlist.size() = %d", sendlist.size());
                } else {
                    // Example: for the list [empty, empty, real] the count starts at 3, two queued
                    // decrements take it to 1, the queued assignment keeps it at 1, and the send
                    // callback's decrement reaches 0 and restarts the timer. A list of three empty
                    // entries reaches 0 after the third decrement, restarts the timer, and the
                    // next tick finds an empty list and stops the service.
                    for (Message message : sendlist) {
                        StashLogger.info(logTag, "Text: %s\nChat ID: %d\nFiles: %d", message.getText(), message.getTargetId(), message.getFiles().size());
                        // A message with no text, no valid location and no files has nothing to
                        // send, so its entry is deleted and counted as processed.
                        if (message.getText().isEmpty() && !message.getLocation().isValid() && message.getFiles().size() == 0) {
                            (new MessageDatabase(context)).deleteSentMessage(message.getRevision(), message.getRank());
                            onMessageProcessed();
                        } else {
                            //Nachricht muss noch gesendet werden. Ein Request führt zu folge-requests
                            singleThreadExecutor.execute(() -> pendingCount = 1);
                            sendMessage(context, message);
                            // Only the first real message is sent this round; the rest wait for
                            // the next round after the timer restarts.
                            break;
                        }
                    }
                }
            });
        }
    }

    private void sendMessage(final Context context, Message message) {
        StashLogger.info(logTag, "send_message -> message: %s", message.getText());
        MessageSendRequest request = new MessageSendRequest(message);

        ApiClient api = ApiProvider.getApi();

        // The key is fetched before the request so the success callback can decrypt the copy the
        // server returns.
        final String chatKey = DataHolder.INSTANCE.getDecryptedChatKey(message.getTargetId(), message.getTargetType());

        api.getMessageApi().sendMessage(request,
                newMessage -> {
                    newMessage.decrypt(chatKey);
                    newMessage.setStatus(DeliveryStatus.TRANSMITTED);
                    // Keeps the local revision on the returned message before setMessageSent gets
                    // both messages.
                    newMessage.setRevision(message.getRevision());

                    MessageDatabase db = new MessageDatabase(context);
                    db.setMessageSent(message, newMessage);

                    onMessageProcessed();

                    eventBus.post(new SentEvent(newMessage, true));
                    StashLogger.info(logTag, "Nachricht wurde erfolgreich gesendet");
                },
                error -> {
                    StashLogger.error(logTag, "Nachricht konnte nicht gesendet werden - Message = %s", message.getText());
                    ComponentUtils.handleApiError(error);
                    // Only missing_values and no_permission mark the message as failed and post an
                    // unsuccessful SentEvent; other errors leave its database entry as it was.
                    if (error.getTitle() != null && (error.getTitle().equalsIgnoreCase("missing_values") || error.getTitle().equalsIgnoreCase("no_permission"))) {
                        Message message1 = new MessageDatabase(context).markMessageFailed(message);
                        eventBus.post(new SendService.SentEvent(message1, false));
                    }
                    // Runs on every error path so the round's count still drops and the timer can
                    // restart.
                    onMessageProcessed();
                });
    }

    private void restartTimerIfIdle() {
        // A count below 1 means every item of the round has reported back.
        if (pendingCount < 1) {
            inProgress = false;
            startTimer();
        }
    }

    private void onMessageProcessed() {
        singleThreadExecutor.execute(() -> {
            pendingCount--;
            restartTimerIfIdle();
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    /**
     * Posted on eventBus after a send attempt: successful is true with the server's decrypted
     * copy, false with the message returned by markMessageFailed.
     */
    static public class SentEvent {
        Message message;
        boolean successful;

        SentEvent(Message message, boolean successful) {
            this.message = message;
            this.successful = successful;
        }

        public Message getMessage() {
            return message;
        }

        public boolean isSuccessful() {
            return successful;
        }
    }
}
