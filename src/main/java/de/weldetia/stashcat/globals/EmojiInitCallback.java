/*
 * Receives the EmojiCompat initialization result, registered by App before EmojiCompat.init, and
 * only logs success or the failure cause under App's log tag.
 */
package de.weldetia.stashcat.globals;

import androidx.emoji.text.EmojiCompat;

import de.jalvirio.stashcat.stashlog.StashLogger;

class EmojiInitCallback extends EmojiCompat.InitCallback {
    final App app;

    EmojiInitCallback(App app) {
        this.app = app;
    }

    @Override
    public void onInitialized() {
        StashLogger.info(App.logTag, "EmojiCompat initialized");
    }

    @Override
    public void onFailed(Throwable throwable) {

        StashLogger.error(App.logTag, "EmojiCompat initialization failed", throwable);
    }
}
