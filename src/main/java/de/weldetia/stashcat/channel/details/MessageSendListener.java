/*
 * Connects the message composer's callbacks to the ChatFragment. A ready message is put into the
 * chat adapter and the list jumps to the newest end. The attachment state drives the attach
 * button, and the start of a send is ignored.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.messaging.MessageComposer;
import de.weldetia.stashcat_api.model.messages.Message;

class MessageSendListener implements MessageComposer.SendActionListener {

    final ChatFragment fragment;

    MessageSendListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSendStarted() {
    }

    @Override
    public void onMessageReady(Message msg) {
        ((ChatAdapter) fragment.adapter).updateItem(msg);
        fragment.scrollToBottom2();
    }

    @Override
    public void onAttachmentState(boolean hasAttachments) {
        // The attach button is shown as selected while attachments are pending.
        fragment.sendHolder.attachButton.setSelected(hasAttachments);
    }
}
