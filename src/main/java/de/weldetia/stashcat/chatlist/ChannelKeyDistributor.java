/*
 * Approves channel membership requests once the channel key has been encrypted for each selected
 * user. NotificationFragment passes an instance to UserKeyDistributor as its result listener,
 * together with the dialog, both answer buttons and the counter that the dialog's decline button
 * also uses. For every key returned, one approval request carries the user's encrypted key. The
 * dialog closes and notifications reload once every request has answered.
 */
package de.weldetia.stashcat.chatlist;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.other.UserKeyDistributor;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.params.channel.ChannelKeyParams;

import java.util.concurrent.atomic.AtomicInteger;

class ChannelKeyDistributor implements UserKeyDistributor.IUserKeyGetListener
{
    final NotificationFragment fragment;
    final AtomicInteger pendingCount;
    final Channel channel;
    final AlertDialog dialog;
    final Button acceptButton;
    final Button declineButton;

    ChannelKeyDistributor(NotificationFragment fragment, AtomicInteger pendingCount, Channel channel, AlertDialog dialog, Button acceptButton, Button declineButton)
    {
        this.fragment = fragment;
        this.pendingCount = pendingCount;
        this.channel = channel;
        this.dialog = dialog;
        this.acceptButton = acceptButton;
        this.declineButton = declineButton;
    }

    /**
     * Sets the counter to the number of keys and sends one approval per key. Each reply lowers the
     * counter by one, success or failure, so the dialog closes only after the last reply. With
     * three keys, the third reply takes the counter from 1 to 0 and closes it; an error is also
     * reported through handleApiError.
     */
    @Override
    public void onKeysFetched(ChannelKey[] keys)
    {
        pendingCount.set(keys.length);
        for (ChannelKey key : keys)
        {
            final ChannelKeyParams channelKeyParams = new ChannelKeyParams(channel.getId(), key.getId(), key.getKey());
            BaseFragment.getApi().getChannelApi().confirmMembershipRequest(
                    channelKeyParams, success ->
                    {
                        if (pendingCount.decrementAndGet() <= 0)
                        {
                            dialog.dismiss();
                            NotificationDataManager.INSTANCE.updateNotifications(false);
                        }
                    }, error ->
                    {
                        if (pendingCount.decrementAndGet() <= 0)
                        {
                            dialog.dismiss();
                            NotificationDataManager.INSTANCE.updateNotifications(false);
                        }
                        ComponentUtils.handleApiError(error);
                    });
        }
    }

    /**
     * Key lookup failed, so no request was sent; re-enabling both buttons, which the accept click
     * disabled, lets the user try again.
     */
    @Override
    public void onError(ApiError error)
    {
        acceptButton.setEnabled(true);
        declineButton.setEnabled(true);
    }
}
