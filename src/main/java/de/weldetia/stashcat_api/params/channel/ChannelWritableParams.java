package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.model.enums.PermissionLevel;

/**
 * Daten zum Ändern der Schreibeinstellung in einem bestimmten Channel.
 */

public class ChannelWritableParams extends ChannelPermissionParams {

    /**
     * Der Konstruktor zum Ändern der Schreibeinstellung in einem bestimmten Channel des Benutzers.
     * Constructor for changing the "Write Setting" to a specific user's channel.
     *
     * @param channelId  ID des Channels
     *                   ID of the channel
     * @param permission Schreibeinstellung
     *                   Write setting
     */
    public ChannelWritableParams(long channelId, PermissionLevel permission) {
        super(channelId, permission);
    }

    @Override
    protected String permissionKey() {
        // Parameter name for the write setting; the value comes from PermissionLevel.getType().
        return "writable";
    }
}
