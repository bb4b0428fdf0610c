/*
 * Forwards message action-mode events to the chat fragment. Selecting or releasing a message
 * updates the selection in the fragment's adapter, and an info request opens a message info
 * fragment in the container view.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actionmode.MessageActionController;
import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat_api.model.messages.Message;

class ChatActionModeListener implements MessageActionController.ActionModeChatListener {

    final ChatFragment host;

    ChatActionModeListener(ChatFragment host) {
        this.host = host;
    }

    /**
     * The host's adapter must be a ChatAdapter, or this cast and the one below throw
     * ClassCastException.
     */
    @Override
    public void onMessageSelected(Message message) {
        ((ChatAdapter) host.adapter).select(message);
    }

    @Override
    public void onMessageReleased(Message message) {
        ((ChatAdapter) host.adapter).deselect(message);
    }

    @Override
    public void onMessageInfoRequested(Message message) {
        // The loaded flag is set on the host before the info fragment replaces the chat.
        host.loaded = true;
        host.replaceFragment(MessageInfoFragment.newInstance(message), true, R.id.container);
    }

}
