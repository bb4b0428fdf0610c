package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.model.enums.PermissionLevel;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Shared shape for permission changes: subclasses only choose the parameter name through
 * permissionKey().
 */
public abstract class ChannelPermissionParams extends RequestParams {
    /**
     * ID des Channels
     */
    private final long channelId;
    /**
     * Berechtigung
     */
    private final PermissionLevel permission;

    /**
     * Der Konstruktor zum Ändern einer Berechtigung in einem bestimmten Channel des Benutzers.
     * Constructor for changing a permission setting of a specific user's channel.
     *
     * @param channelId  ID des Channels
     *                   ID of the channel
     * @param permission Berechtigung
     *                   Permission
     */
    public ChannelPermissionParams(long channelId, PermissionLevel permission) {
        this.channelId = channelId;
        this.permission = permission;
    }

    /**
     * @return Name des Parameters für die Berechtigung.
     */
    protected abstract String permissionKey();


    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("channel_id", Long.toString(channelId));
        // Unlike ChannelCreateParams, UNSET or UNKNOWN are not filtered out here and are sent as
        // their type string.
        params.put(permissionKey(), permission.getType());
        return params;
    }
}
