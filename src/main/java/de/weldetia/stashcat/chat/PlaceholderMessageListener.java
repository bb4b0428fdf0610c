/*
 * Handles a chat's message load by inserting a placeholder message through the owning
 * MessageManager when no loaded message passes isValidLastMessage.
 */
package de.weldetia.stashcat.chat;

import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;

class PlaceholderMessageListener implements MessageManager.LoadListener {
    final MessageManager owner;
    final BaseChat chat;

    PlaceholderMessageListener(MessageManager owner, BaseChat chat) {
        this.owner = owner;
        this.chat = chat;
    }

    @Override
    public void onLoaded(ArrayList<Message> messages) {
        // Add a placeholder message if none of the loaded messages
        // is a valid last message
        boolean isListValid = false;
        for (Message m : messages)
            if (MessageManager.isValidLastMessage(m)) {
                isListValid = true;
                break;
            }
        if (!isListValid) {

            // The placeholder takes the chat's last action time and target and has no content
            // type; an empty list also gets one.
            Message message = new Message();
            message.setTime(chat.getLastAction());
            message.setType(ContentType.NONE);
            message.setTarget(chat.getModelType(), chat.getId());
            message.setKind("message");
            owner.insertMessage(message);
        }


    }

    @Override
    public void onFailed() {
        // A failed load is only logged, and no placeholder is inserted.
        StashLogger.error(MessageManager.TAG, "failed to recieve message");
    }
}
