/*
 * Receives the result of an older-messages load and ends the host's loadingOlder state on both
 * success and failure.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;

class MessageLoadListener implements MessageManager.LoadListener {

    final ChatFragment host;

    MessageLoadListener(ChatFragment host) {
        this.host = host;
    }

    @Override
    public void onLoaded(ArrayList<Message> messages) {
        // The adapter update is posted to the UI thread, but the flag below is cleared right away.
        // loadingOlder can therefore be false before addItems has run.
        ViewUtils.runOnUiThreadSafely(host.getActivity(), () -> ((ChatAdapter) host.adapter).addItems(messages));
        host.loadingOlder = false;
    }

    @Override
    public void onFailed() {
        // Clearing the flag on failure too keeps it from staying set after a failed load.
        host.loadingOlder = false;
    }

}
