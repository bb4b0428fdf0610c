/*
 * Handles the first batch of messages loaded for a ChatFragment. It records the scroll state, puts
 * the messages into the adapter on the UI thread, and restores the scroll position. It then starts
 * follow-up loads for older messages and a background refresh whose results OlderMessagesListener
 * merges in.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;
import java.util.Date;

class InitialMessagesListener implements MessageManager.LoadListener {

    final ChatFragment fragment;

    InitialMessagesListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(ArrayList<Message> messages) {
        // Captured before the adapter update is posted, so the scroll decision reflects what the
        // user saw before the new items arrived.
        boolean isScrolled = fragment.hasScrollableMessages();
        int displayPosition = fragment.getFirstVisiblePosition();

        ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> {
            ((ChatAdapter) fragment.adapter).updateItems(messages);
            fragment.checkForNewMessages();
        });
        fragment.updateSubtitle();

        fragment.handleScrollPosition(isScrolled, displayPosition);

        fragment.setProgressVisible(false);

        // A short first batch also pulls older messages. For example, 45 messages triggers
        // loadOlderMessages, while 60 or more does not.
        if (messages.size() < 60) {
            fragment.loadOlderMessages();
        }
        // Refresh the range between the oldest and newest loaded message in the background
        if (messages.size() > 1) {

            // The range runs from the time of the last list element to that of the first.
            Date from = messages.get(messages.size()-1).getTime();
            Date to = messages.get(0).getTime();
            MessageManager.INSTANCE.getMessagesFromServerWithASYNC(fragment.chat, true,
                    10000, 0, from, to, new OlderMessagesListener(this));
        }
    }

    @Override
    public void onFailed() {
        fragment.setProgressVisible(false);
    }
}
