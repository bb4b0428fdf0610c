/*
 * Handles the result of fetching channel keys for an InviteUsersFragment. When keys arrive, they
 * are combined with the fragment's channel id and typed message into ChannelUsersParams, and the
 * invitation is submitted. On error the API error handler runs and a single error dialog is shown.
 */
package de.weldetia.stashcat.channel.details;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.other.UserKeyDistributor;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.params.channel.ChannelUsersParams;

class UserKeyErrorCallback implements UserKeyDistributor.IUserKeyGetListener {
    final InviteUsersFragment chatFragment;

    UserKeyErrorCallback(InviteUsersFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onKeysFetched(ChannelKey[] keys) {
        // The message comes from the field that ChatTextWatcher keeps in sync with the input.
        ChannelUsersParams users = new ChannelUsersParams(chatFragment.channel.getId(), keys, chatFragment.message);
        chatFragment.submitInvitation(users);
    }

    @Override
    public void onError(ApiError error) {
        ComponentUtils.handleApiError(error);
        Context context = chatFragment.getContext();
        // isLoading works as a guard: while an error dialog is open, further errors are still
        // reported but show no second dialog. Tapping OK or cancelling the dialog clears the flag,
        // and the dialog is skipped when the fragment has no context.
        if (!chatFragment.isLoading && context != null) {
            chatFragment.isLoading = true;
            ViewUtils.runOnUiThreadSafely(chatFragment.getActivity(), () -> {
                final AlertDialog.Builder ab = new AlertDialog.Builder(context);
                ab.setTitle(R.string.error);
                ab.setMessage(R.string.error_generate_user_key_pair);
                ab.setPositiveButton(R.string.ok, (dialogInterface, i) -> chatFragment.isLoading = false);
                ab.setOnCancelListener(dialogInterface -> chatFragment.isLoading = false);
                ab.create()
                        .show();
            });
        }
    }
}
