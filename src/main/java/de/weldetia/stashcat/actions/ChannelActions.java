/*
 * Static wrappers that turn channel requests on getApi().getChannelApi() into calls on
 * caller-supplied listeners. Each method first drops the request when params or listener is null,
 * then hands the API a success callback and an error callback. Calls whose API result is a boolean
 * map true to onSuccess and false to onError. The rest forward the result to onSuccess by method
 * reference. Every error callback passes the error to ComponentUtils.handleApiError before
 * notifying the listener, so the listener sees the error only after that shared handling.
 */
package de.weldetia.stashcat.actions;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.callbacks.ChannelCallbacks;
import de.weldetia.stashcat.callbacks.OperationCallbacks;
import de.weldetia.stashcat_api.params.channel.ChannelIdParams;
import de.weldetia.stashcat_api.params.channel.ChannelLookupParams;
import de.weldetia.stashcat_api.params.channel.ChannelPageParams;
import de.weldetia.stashcat_api.params.channel.ChannelPasswordParams;
import de.weldetia.stashcat_api.params.channel.ChannelMemberParams;
import de.weldetia.stashcat_api.params.channel.ChannelRenameParams;
import de.weldetia.stashcat_api.params.channel.ChannelSearchParams;
import de.weldetia.stashcat_api.params.channel.ChannelSelectParams;
import de.weldetia.stashcat_api.params.channel.CompanyChannelParams;
import de.weldetia.stashcat_api.params.channel.CompanyTimestampParams;

/**
 * Holds no state; its methods are all static and each sends exactly one request.
 */
public abstract class ChannelActions extends ApiAccessor {

    public static void archiveChannel(ChannelIdParams params, OperationCallbacks.SimpleListener listener) {
        // A null argument ends the call with no request and no callback, so callers waiting on the
        // listener are never notified.
        if (params == null || listener == null) { return; }

        // Archiving is carried out by the deleteChannel endpoint; a false result reaches onError
        // without going through handleApiError.
        getApi().getChannelApi().deleteChannel(params, success -> {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void leaveChannel(ChannelSelectParams params, OperationCallbacks.SimpleListener listener) {
        if (params == null || listener == null) { return; }

        // Same boolean mapping as archiveChannel, using the leaveChannel endpoint with
        // ChannelSelectParams.
        getApi().getChannelApi().leaveChannel(params, success -> {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void getSubscribedChannels(CompanyTimestampParams params, ChannelCallbacks.SubscriptedChannelsListener listener) {
        if (params == null || listener == null) { return; }

        // The API result type must match SubscriptedChannelsListener.onSuccess, since it is
        // forwarded unchanged by method reference.
        getApi().getChannelApi().getSubscriptedChannels(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void getChannelInfo(CompanyChannelParams params, ChannelCallbacks.ChannelInfoListener listener) {
        if (params == null || listener == null) { return; }

        // The result goes to ChannelInfoListener.onSuccess as delivered; the error path reports
        // onError without the error object.
        getApi().getChannelApi().getChannelInfo(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void getChannelFiles(ChannelPageParams params, ChannelCallbacks.ChannelFilesListener listener) {
        if (params == null || listener == null) { return; }

        getApi().getChannelApi().getChannelFiles(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void getAvailableInvites(ChannelSearchParams params, ChannelCallbacks.AvailableInvitesListener listener) {
        if (params == null || listener == null) { return; }

        // Invite candidates are fetched with ChannelSearchParams, and the results are forwarded
        // unchanged.
        getApi().getChannelApi().getAvailableInvites(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void changeChannelSettings(ChannelPasswordParams params, OperationCallbacks.SimpleListener listener) {
        if (params == null || listener == null) { return; }

        // The settings change sent here is only the password edit carried by
        // ChannelPasswordParams.
        getApi().getChannelApi().editChannelPassword(params, success -> {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void removeUser(ChannelMemberParams params, ChannelCallbacks.RemoveUserListener listener) {
        if (params == null || listener == null) { return; }

        // removeUser, removeModerator and addModerator all take ChannelMemberParams and pass the
        // API result straight through; onError gets no details.
        getApi().getChannelApi().removeUser(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void removeModerator(ChannelMemberParams params, ChannelCallbacks.RemoveModeratorStatusListener listener) {
        if (params == null || listener == null) { return; }

        getApi().getChannelApi().removeModeratorStatus(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void addModerator(ChannelMemberParams params, ChannelCallbacks.AddModeratorStatusListener listener) {
        if (params == null || listener == null) { return; }

        getApi().getChannelApi().addModeratorStatus(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void getChannelMembers(ChannelLookupParams params, ChannelCallbacks.GetChannelMembersListener listener) {
        if (params == null || listener == null) { return; }

        // Member lookup uses ChannelLookupParams rather than the ChannelMemberParams used by the
        // membership-changing calls above.
        getApi().getChannelApi().getChannelMembers(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void renameChannel(ChannelRenameParams params, ChannelCallbacks.RenameChannelListener listener) {
        if (params == null || listener == null) { return; }

        // Unlike the other wrappers, this one hands the error object itself to the listener, after
        // handleApiError has processed it.
        getApi().getChannelApi().renameChannel(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError(error);
        });
    }
}
