/*
 * Builds outgoing messages from the text field, a caption, pending files or a location, and queues
 * them for sending. Each send runs on AsyncTask's thread pool. The message is filled with target,
 * sender, timestamps and status SENDING, then encrypted with the chat key, inserted as outgoing,
 * and the send service is started. A decrypted copy then goes to the listener. Listener callbacks
 * are posted to the UI thread only while the weakly held activity still exists.
 */
package de.weldetia.stashcat.messaging;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;

import b.i.a.e_2;

import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.customs.gifview.EditTextFileSupport;
import de.weldetia.stashcat.database.MessageDatabase;
import de.weldetia.stashcat.files.LocationUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.enums.DeliveryStatus;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.Location;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class composes a message and queues it in database
 */
public class MessageComposer {

    public interface SendActionListener {
        void onSendStarted();

        void onMessageReady(Message message);

        void onAttachmentState(boolean hasFiles);
    }

    private final String tag = getClass().getSimpleName();

    /**
     * Files waiting to be sent; takeAttachments reads them only while hasPendingFiles is true.
     */
    private ArrayList<File> files;
    private boolean hasPendingFiles = false;
    /**
     * Held weakly so the composer does not keep the activity reachable; every UI callback checks
     * it first.
     */
    private WeakReference<Activity> activityRef;
    private EditTextFileSupport editText;
    /**
     * One-shot caption: takeText returns it in place of the typed text and then resets it to
     * empty.
     */
    private String caption = "";
    private final String chatKey;
    private final long chatId;
    private final EntityType chatType;
    private final SendActionListener actionListener;

    public MessageComposer(final Activity activity, final long id, final EntityType type, final String key, final EditTextFileSupport text, final SendActionListener listener) {
        chatType = type;
        chatId = id;
        actionListener = listener;
        activityRef = new WeakReference<>(activity);
        editText = text;
        // Without a passed key, the decrypted key is looked up from DataHolder by chat id and
        // type.
        if (key != null) {
            chatKey = key;
        } else {
            chatKey = DataHolder.INSTANCE.getDecryptedChatKey(id, type);
        }
        files = new ArrayList<>();
    }

    public void sendMessage() {
        StashLogger.info(tag, "attemptSend");
        composeAndSend(takeText(), null, takeAttachments(), ContentType.TEXT);
    }

    public void composeAndSend(final String text, final Location location, final ArrayList<File> attachments, final ContentType type) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            StashLogger.info(tag, "attemptSendMessage");
            notifySendStarted();

            // One timestamp feeds revision, time and micro time so all three agree; micro time is
            // whole seconds, e.g. 12345 ms gives 12.0 through integer division.
            final long revision = System.currentTimeMillis();
            final String excapetText = e_2.a(text);

            Message m = new Message();
            m.setTarget(chatType, chatId);
            m.setText(excapetText);
            // Rank is a random value from 0 to 999999.
            m.setRank((long) (Math.random() * 1e6));
            m.setRevision(revision);
            m.setMicroTime((double) (revision / 1000));

            final UserInformation userManager = App.getAppComponent().getAuthSettings();
            m.setSenderId(userManager.getUserId());

            m.setTime(new Date(revision));
            // Null attachments, as passed by attachLocation, leave the message's files unset.
            if (attachments != null) {
                m.setFiles(attachments);
            }

            m.setStatus(DeliveryStatus.SENDING);

            m.setKind("message");
            m.setType(type);

            // With location sending enabled and no explicit location, the last known device
            // location is used; otherwise the given location, possibly null, is set.
            if (App.getAppComponent().shouldSendLocation() && location == null) {
                m.setLocation(getLastLocation());
            } else {
                m.setLocation(location);
            }

            // queueMessage encrypts m and notifyMessageReady decrypts it again, so the database
            // insert sees the encrypted text and the listener sees the plain text.
            queueMessage(m);

            notifyMessageReady(m);
        });
    }

    private void queueMessage(final Message message) {
        message.encrypt(chatKey);

        MessageDatabase messageDatabase = new MessageDatabase(App.getAppContext());
        messageDatabase.insertOutgoingMessage(message);

        DataHolder.INSTANCE.startSendService();
    }

    /**
     * Trims the typed text and clears the field on the UI thread, but returns the caption when one
     * is set; e.g. caption "Photo" with typed "hi" returns "Photo", and "hi" is still cleared.
     */
    private String takeText() {
        String text = "";
        if (editText != null) {
            text = editText.getText().toString().trim();
            ViewUtils.runOnUiThreadSafely(activityRef.get(), () -> editText.setText(""));
        }
        text = !caption.isEmpty() ? caption : text;
        caption = "";
        return text;
    }

    private Location getLastLocation() {
        // NaN coordinates are returned when there is no activity, no location service or no last
        // known fix.
        Location coordinate = new Location(Double.NaN, Double.NaN);
        Activity activity = activityRef.get();
        if (activity == null) {
            return coordinate;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return coordinate;
        }

        Criteria locItem = new Criteria();
        locItem.setAccuracy(Criteria.ACCURACY_FINE);
        // Passing false includes disabled providers; the list is walked from its end, and the
        // first non-null fix wins.
        List<String> locProviders = locationManager.getProviders(false);
        android.location.Location location = null;
        try {
            // the provider at index 0 is not queried
            for (int i = locProviders.size() - 1; i > 0; i--) {
                location = locationManager.getLastKnownLocation(locProviders.get(i));
                if (location != null) {
                    StashLogger.info("GEO", "Provider: %s", locProviders.get(i));
                    break;
                }
            }
            if (location != null) {
                StashLogger.info("GEO", LocationUtils.formatLocation(activity, location));
            } else {
                StashLogger.info("GEO", "Location == null");
            }

        } catch (SecurityException se) {
            StashLogger.info(tag, Log.getStackTraceString(se));
        }

        if (location != null) {
            coordinate = new Location(location.getLatitude(), location.getLongitude());
        }
        return coordinate;
    }

    /**
     * Marks files as pending and notifies before adding, then sends at once with the caption as
     * the text.
     */
    public void attachFile(final File file, final String caption) {
        hasPendingFiles = true;
        notifyAttachmentState();
        this.files.add(file);
        this.caption = caption;
        sendMessage();
    }

    public void attachFiles(final List<File> files, final String caption) {
        hasPendingFiles = true;
        notifyAttachmentState();
        this.files.addAll(files);
        this.caption = caption;
        sendMessage();
    }

    /**
     * Sends at once as a LOCATION message without files; pending files and the text field are left
     * untouched.
     */
    public void attachLocation(final Location location, final String text) {
        StashLogger.info(tag, "setAttachLocation");
        composeAndSend(text, location, null, ContentType.LOCATION);
    }

    private void clearAttachments() {
        files.clear();
        hasPendingFiles = false;
        notifyAttachmentState();
    }

    /**
     * Returns a copy of the pending files and clears them, or an empty list when none are pending,
     * so each file is sent once.
     */
    private ArrayList<File> takeAttachments() {
        ArrayList<File> attachment = new ArrayList<>();

        if (hasPendingFiles) {
            attachment = new ArrayList<>(files);
            clearAttachments();
        }
        return attachment;
    }

    private void notifyMessageReady(final Message m) {
        //Decrypt to show decrypted message to the user:
        m.decrypt(chatKey);

        // Skipped when the activity is gone; the message is already queued either way.
        if (actionListener != null && activityRef.get() != null) {
            ViewUtils.runOnUiThreadSafely(activityRef.get(), () -> actionListener.onMessageReady(m));
        }
    }

    private void notifyAttachmentState() {
        if (actionListener != null && activityRef.get() != null) {
            ViewUtils.runOnUiThreadSafely(activityRef.get(), () -> actionListener.onAttachmentState(hasPendingFiles));
        }
    }

    private void notifySendStarted() {
        if (actionListener != null && activityRef.get() != null) {
            ViewUtils.runOnUiThreadSafely(activityRef.get(), actionListener::onSendStarted);
        }
    }
}
