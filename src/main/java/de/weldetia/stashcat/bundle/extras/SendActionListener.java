/*
 * Counts down the share screen's pending messages as each one becomes ready, and finishes sending
 * when the count runs out.
 */
package de.weldetia.stashcat.bundle.extras;

import de.weldetia.stashcat.messaging.MessageComposer;
import de.weldetia.stashcat_api.model.messages.Message;

class SendActionListener implements MessageComposer.SendActionListener {

    final ShareFragment fragment;

    SendActionListener(ShareFragment shareFragment) {
        fragment = shareFragment;
    }

    @Override
    public void onMessageReady(Message message) {
        // Finish once every pending message has been handled
        if (fragment.pendingCount.decrementAndGet() <= 0) {
            fragment.finishSending();
        }
    }

    @Override
    public void onSendStarted() {

    }

    @Override
    public void onAttachmentState(boolean hasFiles) {

    }
}
