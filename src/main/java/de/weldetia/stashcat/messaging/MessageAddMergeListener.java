/*
 * Handles the server's copy of a message after a tag is added. It merges the seen data of the
 * locally stored message into that copy, writes the copy to the owning MessageManager's cache, and
 * passes it to the listener if one was given.
 */
package de.weldetia.stashcat.messaging;

import de.weldetia.stashcat_api.endpoints.TagApi;
import de.weldetia.stashcat_api.model.messages.Message;

/**
 * Merged die eigenen Daten mit denen die vom Server geschickt werden
 */
class MessageAddMergeListener implements TagApi.AddListener {
    final MessageManager sender;
    final MessageManager.MessageListener listener;

    MessageAddMergeListener(final MessageManager owner, final MessageManager.MessageListener messageListener){
        sender = owner;
        listener = messageListener;
    }

    @Override
    public void onMessage(final Message message) {
        Message myMsg = de.weldetia.stashcat.chat.MessageManager.INSTANCE.getMessageFromDB(message.getId());
        // A message not yet in the database is cached without a merge.
        if (myMsg != null) {
            message.mergeSeen(myMsg);
        }
        sender.messageCache.updateMessage(message);
        if (listener != null) {
            listener.onMessage(message);
        }
    }

}
