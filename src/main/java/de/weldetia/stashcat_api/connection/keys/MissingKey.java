package de.weldetia.stashcat_api.connection.keys;

import de.weldetia.stashcat_api.core.crypto.ChannelKey;
import de.weldetia.stashcat_api.model.enums.EntityType;

import org.json.JSONObject;

/**
 * A chat key another member is missing, as listed by /security/get_missing_keys: the chat and the
 * key encrypted for us, which decrypt turns into the plain key.
 */
public class MissingKey extends ChannelKey {

    /**
     * All parsing, including the decrypt step, lives in ChannelKey; this type only names the
     * missing-key case.
     */
    public MissingKey(JSONObject json, EntityType type) {
        super(json, type);
    }
}
