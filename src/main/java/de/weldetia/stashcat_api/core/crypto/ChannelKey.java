/*
 * Holds one chat key read from a JSON object, stored as hex, and can replace it in place with its
 * decrypted form using a private key. getKey returns the hex text until decrypt succeeds and the
 * decrypted value after that, so callers need to call decrypt first.
 */
package de.weldetia.stashcat_api.core.crypto;

import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONObject;

import java.security.PrivateKey;

import org.spongycastle.util.encoders.Hex;

public class ChannelKey {
    boolean decrypted = false;
    private long id;
    private EntityType type;
    private String key;

    public ChannelKey(JSONObject json, EntityType type) {
        id = json.optLong("key");
        this.type = type;
        id = json.optLong("id");
        // A missing, empty or malformed base64 "key" leaves key null, and decrypt then returns
        // false.
        String keyBase64 = json.optString("key", "");
        if (!keyBase64.isEmpty()) {
            try {
                byte[] keyByte = android.util.Base64.decode(keyBase64, android.util.Base64.DEFAULT);
                key = Hex.toHexString(keyByte);
            } catch (IllegalArgumentException e) {
                StashLogger.error("Channel", "channel: ", e);
                key = null;
            }
        } else {
            key = null;
        }
    }

    public boolean decrypt(PrivateKey privateKey) {
        // Decryption runs at most once; an empty result leaves key and flag unchanged, so a later
        // call can retry.
        if (!decrypted && key != null) {
            String decryptedKey = BaseChat.decryptKey(privateKey, key);
            if (!decryptedKey.isEmpty()) {
                key = decryptedKey;
                decrypted = true;
            }
            return decrypted;
        }
        return decrypted;
    }

    public long getId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }
}
