/*
 * Reacts to the creation of a conversation started from the chat info screen. If the fragment is
 * still attached, it steps back and opens the new conversation. Errors are only logged.
 */
package de.weldetia.stashcat.channel.details;

import de.weldetia.stashcat.other.ChatCreator;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.jalvirio.stashcat.stashlog.StashLogger;

class ChatCreationCallback implements ChatCreator.ChatCreationListener {

    final ChatInfoFragment fragment;

    ChatCreationCallback(ChatInfoFragment chatInfoFragment) {
        this.fragment = chatInfoFragment;
    }

    @Override
    public void onConversationCreated(boolean z, Conversation conversation) {
        // A detached fragment has no activity, so nothing is opened. The boolean argument is never
        // read.
        if (this.fragment.getActivity() != null) {
            // Going back first and then opening the conversation leaves the new chat on top, in
            // place of the info screen.
            this.fragment.getActivity().onBackPressed();
            this.fragment.openTopBar(ChatFragment.buildArguments(conversation));
        }
    }

    @Override
    public void onError(ApiError amsError) {
        StashLogger.error(this.fragment.tag, amsError.getMessage());
    }
}
