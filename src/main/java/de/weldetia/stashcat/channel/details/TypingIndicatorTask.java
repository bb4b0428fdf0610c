/*
 * Periodic check of who is typing in a ChatFragment. It first drops stale entries from the
 * fragment's typing timestamps. While any entries remain it shows the typing text and reposts
 * itself on the fragment's handler every 2 seconds. Otherwise it stops, clears typingShown and
 * collapses the typing container if it is visible.
 */
package de.weldetia.stashcat.channel.details;

import android.view.View;

import de.weldetia.stashcat.files.ViewUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;

class TypingIndicatorTask implements Runnable {

    final ChatFragment fragment;

    TypingIndicatorTask(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        StashLogger.debug(fragment.tag, "Checking users who are typing..");
        fragment.removeStaleTyping();

        if (fragment.typingTimestamps.size() > 0) {
            fragment.showTypingText();
            // Check again while someone is still typing
            fragment.handler.postDelayed(this, 2000);
        } else {
            fragment.typingShown = false;
            if (fragment.chatHolder.typingContainer.getVisibility() == View.VISIBLE) {
                ViewUtils.collapseView(fragment.getActivity(), fragment.chatHolder.typingContainer);
            }
            StashLogger.debug(fragment.tag, "Users typing handler stopped.");
        }
    }
}
