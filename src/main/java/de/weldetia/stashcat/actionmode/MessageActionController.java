package de.weldetia.stashcat.actionmode;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ActionMode;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.tags.Tag;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Owns the message action mode: at most one is active, and selecting another message reuses it.
 */
public class MessageActionController {
    private final String logTag = getClass().getSimpleName();
    // We save the MessageManager instance vor business model access
    MessageManager messageService;
    // current message or null if none
    Message selectedMessage = null;
    // settings for current user
    final SettingsManager session;
    private ActionMode actionMode;
    // Weak reference to the hosting TopBarActivity
    private WeakReference<Context> contextRef;
    /**
     * The listener must be non-null for startMode and switchMessage; only reset() checks it.
     */
    ActionModeChatListener listener;

    /**
     * Konstruktor
     *
     * @param context  Der Context der TopBarActivity Instanz
     * @param listener ActionModeChatListener
     */
    public MessageActionController(Context context, ActionModeChatListener listener) {
        // Weak reference so the controller does not keep the activity alive; every use must handle
        // a cleared reference.
        contextRef = new WeakReference<>(context);
        this.listener = listener;
        session = App.getAppComponent();
        messageService = MessageManager.INSTANCE;
    }

    // init anything needed in the current actionmode flow
    public void startMode(Message message) {
        // With a mode already open, only the selection changes and the menu is re-prepared.
        if (actionMode != null) {
            switchMessage(message);
        } else {
            selectedMessage = message;

            listener.onMessageSelected(message);

            // Assumes the context is a TopBarActivity; a cleared reference means no mode starts,
            // although selectedMessage is already set and the listener notified.
            TopBarActivity activity = ((TopBarActivity) contextRef.get());

            if (activity != null) {
                actionMode = activity.getToolbar().startActionMode(new MessageActionCallback(this, message));
            }
        }
    }

    // select different message during active action mode
    private void switchMessage(Message message) {
        // Order matters: the old message is released before selectedMessage is overwritten.
        listener.onMessageReleased(selectedMessage);
        listener.onMessageSelected(message);
        selectedMessage = message;
        actionMode.invalidate();
    }

    // finishing the mode
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    // copy message to clipboard
    final void copyMessage(Message message) {

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        ClipboardManager clipboard =
                (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The clip label is "Message"; the content is the message text.
            ClipData clip = ClipData.newPlainText("Message", message.getText());
            clipboard.setPrimaryClip(clip);

            Toast.makeText(context,
                    context.getText(R.string.message_to_clipboard),
                    Toast.LENGTH_SHORT).show();
        }
        // Runs even without a clipboard service, so the mode always ends once a context exists.
        finishActionMode();
    }

    /**
     * Asks before deleting; confirming, cancelling or dismissing the dialog all end the mode
     * through the dismiss listener.
     */
    final void confirmDelete(Message message) {

        Context context = contextRef.get();
        if (context == null) {
            return;
        }

        // Construct dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set data
        builder.setTitle(R.string.delete_message_title);
        builder.setMessage(R.string.delete_message_intro);
        builder.setPositiveButton(R.string.delete_message_positive,
                (dialog, which) -> MessageManager.INSTANCE.doDeleteMessage(message));
        builder.setNegativeButton(R.string.delete_message_negative,
                (dialog, which) -> finishActionMode());
        // Set on dismiss listener to finish ActionMode
        builder.setOnDismissListener(dialog -> finishActionMode());
        // Show dialog
        builder.show();
    }

    // check if an ArrayList of tags contains our special [marker] tag with id == 2
    boolean containsSpecialTag(ArrayList<Tag> tags) {
        // Returns true if any tag has id 2; an empty list gives false.
        boolean output = false;

        for (Tag tag : tags) {
            if (tag.getId() == 2) {
                output = true;
            }
        }

        return output;
    }

    /**
     * Active means a message is selected, which can differ from whether a mode instance exists.
     */
    public boolean isActive() {
        return selectedMessage != null;
    }


    final void reset() {
        StashLogger.info(logTag, "ActionMode destroyed");

        // Release is reported only once, because selectedMessage is cleared just after.
        if (selectedMessage != null && listener != null) {
            listener.onMessageReleased(selectedMessage);
        }

        selectedMessage = null;
        actionMode = null;
    }


    // interface for message selection and info callbacks
    public interface ActionModeChatListener {
        void onMessageReleased(Message message);

        void onMessageSelected(Message message);

        void onMessageInfoRequested(Message message);
    }
}
