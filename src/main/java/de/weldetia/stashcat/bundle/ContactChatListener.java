/*
 * Receives the result of the ChatCreator.createChat call that ContactFragment starts. On success,
 * the conversation is opened in the fragment, whether it was newly created or already existed. On
 * error, the progress bar is hidden, the send button that createConversationWithUser hid is shown
 * again, and the API error's message, title and code are logged.
 */
package de.weldetia.stashcat.bundle;

import android.view.View;

import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.other.ChatCreator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.jalvirio.stashcat.stashlog.StashLogger;

class ContactChatListener implements ChatCreator.ChatCreationListener {

    final ContactFragment fragment;

    ContactChatListener(final ContactFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onConversationCreated(boolean newlyCreated, Conversation conv) {
        // Fragment views are touched only through runOnUiThreadSafely, because these callbacks may
        // arrive off the UI thread.
        ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> {
            fragment.openConversation(conv);
        });
    }

    @Override
    public void onError(ApiError error) {
        ViewUtils.runOnUiThreadSafely(fragment.getActivity(), () -> {
            fragment.progressBar2.setVisibility(View.GONE);
            fragment.sendMessageButton.setVisibility(View.VISIBLE);
        });
        StashLogger.error(BaseFragment.TAG, error.getMessage() + "\n " + error.getTitle() + "\n " + error.getCode());
    }
}
