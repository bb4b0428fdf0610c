/*
 * Wraps a MessageManager.LoadListener and forwards each onLoaded and onFailed call to it
 * unchanged; neither callback uses the stored owner MessageManager.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;

class DelegatingLoadListener implements MessageManager.LoadListener {
    final MessageManager owner;
    final MessageManager.LoadListener listener;

    DelegatingLoadListener(MessageManager owner, MessageManager.LoadListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onLoaded(ArrayList<Message> messages) {
        listener.onLoaded(messages);

    }

    @Override
    public void onFailed() {
        listener.onFailed();
    }
}
