/*
 * Receives the messages from the background range refresh started by InitialMessagesListener and
 * merges them into the fragment's chat adapter on the UI thread. A failed load is ignored and
 * leaves the list unchanged.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;

class OlderMessagesListener implements MessageManager.LoadListener {

    final InitialMessagesListener owner;

    OlderMessagesListener(InitialMessagesListener owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(ArrayList<Message> messages) {
        ViewUtils.runOnUiThreadSafely(owner.fragment.getActivity(),
                () -> ((ChatAdapter) owner.fragment.adapter).updateItems(
                        messages));
    }

    @Override
    public void onFailed() {

    }
}
