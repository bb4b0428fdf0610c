/*
 * Removes cached local copies of channel files that belong to other users, as the success callback
 * of a channel-files request. Each received file is mapped to its local path, and the copy is
 * deleted only when it exists and its owner id differs from the signed-in user's id; each attempt
 * is logged.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.List;

class ChannelFileCleaner implements ChannelCallbacks.ChannelFilesListener {

    final ChatManager chatManager;

    ChannelFileCleaner(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    @Override
    public void onSuccess(List<File> receivedFiles) {
        long ownUserID = App.getSettingsManager().getUserSettings().getUserId();
        for (File file : receivedFiles) {
            long ownerID = file.getOwnerID();
            java.io.File localFile = FileUtils.getLocalFile(file);
            StashLogger.debug(ChatManager.TAG, "onFiles: %s", file.getName());
            // Files owned by the current user stay on disk even when a local copy exists.
            if (localFile.exists() && ownerID != ownUserID) {
                if (localFile.delete()) {
                    StashLogger.debug(ChatManager.TAG, "deleteFiles: deleted %s", file.getName());
                } else {
                    StashLogger.debug(ChatManager.TAG, "deleteFiles: failed to delete %s", file.getName());
                }
            }
        }
    }

    @Override
    public void onError() {

    }
}
