/*
 * Success callback for declining a message. Once the decline request succeeds, it has the
 * MessageManager fetch the message again by its hash, which updates the stored copy and passes it
 * to the optional listener.
 */
package de.weldetia.stashcat.messaging;

import de.weldetia.stashcat.callbacks.OperationCallbacks;
import de.weldetia.stashcat_api.model.messages.Message;

/**
 * Lambda-Ersatz für MessageManager.rejectMessage()<br>
 * Ruft bei Erfolg MessageManager.resendMessage() auf
 */
class MessageRemoveCallback implements OperationCallbacks.SimpleListener {

    final MessageManager sender;
    final Message message;
    final MessageManager.MessageListener listener;

    MessageRemoveCallback(final MessageManager owner, final Message newMessage, final MessageManager.MessageListener messageListener) {
        sender = owner;
        message = newMessage;
        listener = messageListener;
    }

    @Override
    public void onSuccess() {
        sender.resendMessage(message, listener);
    }

    @Override
    public void onError() {

    }
}
