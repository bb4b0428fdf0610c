/*
 * Delivers the users who can be invited to an InviteUsersFragment. On success the list is stored
 * in the fragment, given to its adapter, and both the progress indicator and the pull-to-refresh
 * spinner are stopped. On error only the progress indicator is hidden, so the list already shown
 * is kept.
 */
package de.weldetia.stashcat.channel.details;

import android.view.View;

import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat_api.model.user.User;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.List;

class AvailableInvitesCallback implements ChannelCallbacks.AvailableInvitesListener {
    final InviteUsersFragment chatFragment;

    AvailableInvitesCallback(InviteUsersFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onSuccess(final List<User> users) {
        StashLogger.info(BaseFragment.TAG, "Invitable users: %d", users.size());
        // The size is logged on the calling thread. The list is stored and the views are updated
        // on the UI thread, so the adapter receives the same list object that invitableUsers
        // holds.
        ViewUtils.runOnUiThreadSafely(chatFragment.getActivity(), () -> {
            chatFragment.invitableUsers = users;
            chatFragment.adapter.updateData(chatFragment.invitableUsers);
            chatFragment.setProgressVisible(false);
            chatFragment.swipeRefresh.setRefreshing(false);
        });
    }

    @Override
    public void onError() {
        ViewUtils.runOnUiThreadSafely(chatFragment.getActivity(), () -> chatFragment.setProgressVisible(false));
    }
}
