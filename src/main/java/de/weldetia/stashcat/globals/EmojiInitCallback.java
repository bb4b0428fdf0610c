package de.weldetia.stashcat.globals;

import androidx.emoji.a.b_2;

import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * Logs the EmojiCompat result; the app reference is stored but unused.
 */
class EmojiInitCallback extends b_2.InitCallback {
    final App app;

    EmojiInitCallback(App app) {
        this.app = app;
    }

    @Override
    public void a() {
        StashLogger.info(App.logTag, "EmojiCompat initialized");
    }

    @Override
    public void a(Throwable throwable) {

        StashLogger.error(App.logTag, "EmojiCompat initialization failed", throwable);
    }
}
