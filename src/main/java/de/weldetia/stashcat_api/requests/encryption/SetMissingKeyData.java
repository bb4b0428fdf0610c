package de.weldetia.stashcat_api.requests.encryption;

import de.weldetia.stashcat_api.keys.UserKeyParams;
import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.model.enums.EntityType;

/**
 * Hands a chat key, encrypted for the user named in the key, to the server.
 */
public class SetMissingKeyData extends UserKeyParams {

    public SetMissingKeyData(EntityType type, long id, ChannelKey channelKey) {
        // Adds nothing to UserKeyParams; all three arguments pass to its constructor unchanged.
        super(type, id, channelKey);
    }
}
