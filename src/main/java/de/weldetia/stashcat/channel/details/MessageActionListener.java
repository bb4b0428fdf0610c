/*
 * Reacts to the action buttons in the message info list, mostly by showing an explanatory dialog
 * through the owning MessageInfoFragment. Encryption always shows a dialog, whose text depends on
 * whether the message is decrypted. Links and tags show a dialog only when their list is empty.
 * Location opens the message screen when it is valid and otherwise explains that none exists. The
 * forward button toggles the like state and pushes the returned message back into the fragment on
 * the UI thread.
 */
package de.weldetia.stashcat.channel.details;

import android.content.Context;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.FragmentActivity;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.messaging.MessageManager;
import de.weldetia.stashcat_api.model.messages.Message;

class MessageActionListener implements MessageInfoFragment.OnActionButtonClickListener {
    final MessageInfoFragment fragment;
    final Context context;

    MessageActionListener(MessageInfoFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onEncryptionClick(Message msg) {
        if (msg.isDecrypted()) {
            fragment.showInfoDialog(context, fragment.getString(R.string.message_info_message_encrypted));
        } else {
            fragment.showInfoDialog(context, fragment.getString(R.string.message_info_message_not_encrypted));
        }
    }

    @Override
    public void onLinksClick(Message msg) {
        if (msg.getLinks().size() < 1)
            fragment.showInfoDialog(context, fragment.getString(R.string.message_info_no_links_available));
    }

    @Override
    public void onTagsClick(Message msg) {
        if (msg.getTagList().size() < 1)
            fragment.showInfoDialog(context, fragment.getString(R.string.message_info_no_tags_available));

    }

    @Override
    public void onForwardClick(Message msg) {
        // A liked message is rejected and any other is confirmed. Both act on fragment.message
        // rather than msg, and the returned copy replaces the fragment's message and its button
        // row.
        if (msg.isLiked())
            new MessageManager().rejectMessage(fragment.message, updatedMsg -> ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> fragment.updateMessage(updatedMsg)));
        else
            new MessageManager().confirmMessage(fragment.message, updatedMsg -> ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> fragment.updateMessage(updatedMsg)));
    }

    @Override
    public void onLocationClick(Message msg) {
        if (msg.getLocation().isValid()) {
            // The cast expects the host activity to be the app's own FragmentActivity type.
            ComponentUtils.startMessageActivity((FragmentActivity) fragment.getActivity(), msg);
        } else {
            fragment.showInfoDialog(context, fragment.getString(R.string.message_info_no_location_available));
        }
    }
}
