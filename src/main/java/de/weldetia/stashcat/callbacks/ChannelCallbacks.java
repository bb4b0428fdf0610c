package de.weldetia.stashcat.callbacks;

/**
 * The listeners of the channel requests (see actions/ChannelActions) under the names their callers
 * use; each one is the listener of the same name in callbacks/api.
 */
public interface ChannelCallbacks {

    /**
     * These interfaces add nothing. A listener of either name fits where the callbacks/api one is
     * expected, but an api listener does not fit where a ChannelCallbacks one is asked for.
     */
    interface SubscriptedChannelsListener extends de.weldetia.stashcat.callbacks.api.SubscriptedChannelsListener {
    }

    interface ChannelInfoListener extends de.weldetia.stashcat.callbacks.api.ChannelInfoListener {
    }

    interface ChannelFilesListener extends de.weldetia.stashcat.callbacks.api.ChannelFilesListener {
    }

    interface AvailableInvitesListener extends de.weldetia.stashcat.callbacks.api.AvailableInvitesListener {
    }

    interface RemoveUserListener extends de.weldetia.stashcat.callbacks.api.RemoveUserListener {
    }

    interface RemoveModeratorStatusListener extends de.weldetia.stashcat.callbacks.api.RemoveModeratorStatusListener {
    }

    interface AddModeratorStatusListener extends de.weldetia.stashcat.callbacks.api.AddModeratorStatusListener {
    }

    interface GetChannelMembersListener extends de.weldetia.stashcat.callbacks.api.GetChannelMembersListener {
    }

    interface RenameChannelListener extends de.weldetia.stashcat.callbacks.api.RenameChannelListener {
    }
}
