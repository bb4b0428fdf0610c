package de.weldetia.stashcat_api.keys;

import de.weldetia.stashcat_api.params.RequestParams;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters uploading a key pair; the encrypted private key and salt are nested as a JSON string.
 */
public class KeyPairParams extends RequestParams {
    private final String privateKeyJson;
    private final String publicKey;

    /**
     *  This class structures the key pair for the request.
     * @param encryptedPrivateKey2 the encrypted private key
     * @param salt the used salt to encrypt the keypair
     * @param publicKey the public key
     */
    public KeyPairParams(final String encryptedPrivateKey2, final String salt, final String publicKey) {
        JSONObject priv = new JSONObject();
        try {
            priv.put("private", (Object) encryptedPrivateKey2);
            priv.put("salt", (Object) salt);
        } catch (JSONException e) {
            // If the puts fail, the JSON may be partial; it is still serialized.
            e.printStackTrace();
        }
        this.privateKeyJson = priv.toString();
        this.publicKey = publicKey;
    }

    @Override
    public Map<String, String> toParams() {
        // Returns an empty map without base parameters when either value is empty; a null public
        // key throws.
        if (privateKeyJson.equals("") || publicKey.equals("")) {
            return new HashMap<>();
        }
        Map<String, String> ret = super.toParams();
        ret.put("private_key", privateKeyJson);
        ret.put("public_key", publicKey);
        return ret;
    }
}
