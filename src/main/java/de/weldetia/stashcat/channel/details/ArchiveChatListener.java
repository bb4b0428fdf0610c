/*
 * Handles the result of archiving a conversation: on success it logs, removes the chat from the
 * shared ChatManager and sends the owning fragment back. On error it only hides the progress
 * indicator.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.callbacks.OperationCallbacks;
import de.jalvirio.stashcat.stashlog.StashLogger;

class ArchiveChatListener implements OperationCallbacks.SimpleListener {
    final BaseChatFragment owner;

    ArchiveChatListener(BaseChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        StashLogger.info(owner.logTag, "Conversation erfolgreich archiviert");
        ChatManager.INSTANCE.removeChat(owner.chat);
        // Navigation goes through runOnUiThreadSafely with the owner's activity, so it is not done
        // directly on whatever thread delivered the callback.
        ViewUtils.runOnUiThreadSafely(owner.getActivity(), () -> owner.goBack2());
    }

    @Override
    public void onError() {
        owner.setProgressVisible(false);
    }
}
