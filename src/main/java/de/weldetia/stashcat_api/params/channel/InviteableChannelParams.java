package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.model.enums.PermissionLevel;

/**
 * Daten zum Ändern der "Einladen-Einstellung" in einem bestimmten Channel.
 */

public class InviteableChannelParams extends ChannelPermissionParams {

    /**
     * Der Konstruktor zum Ändern der Einladen-Einstellung in einem bestimmten Channel des Benutzers.
     * Constructor for changing the "Invite Setting" to a specific user's channel.
     *
     * @param channelId     ID des Channels
     *                      ID of the channel
     * @param writeSettings Einladen-Einstellung
     *                      Invite setting
     */
    public InviteableChannelParams(long channelId, PermissionLevel writeSettings) {
        // The permission goes out under the "inviteable" key supplied by permissionKey().
        super(channelId, writeSettings);
    }

    @Override
    protected String permissionKey() {
        // Key spelling must match what the server expects for the invite setting.
        return "inviteable";
    }
}
