/*
 * Checks that a JSON response carries a valid RSA signature by stripping the signature field from
 * the raw JSON text and verifying the rest with CryptoUtils.verifySignature. verifyJsonSignature
 * uses a built-in server public key that is parsed once and cached in a static field;
 * verifyJsonSignatureWithKey takes the key from the caller.
 */
package de.weldetia.stashcat_api.certificates;

import java.security.PublicKey;

import org.json.JSONObject;

public abstract class SignatureVerifier {
    /**
     * Stays null until first use; if the PEM import fails it remains null and parsing is retried
     * on the next call.
     */
    private static PublicKey serverPublicKey = null;

    public static class MissingSignatureException extends Exception {}

    public static boolean verifyJsonSignature(String json, JSONObject jsonobject) throws MissingSignatureException {
        if (serverPublicKey == null) {
            serverPublicKey = ((PublicKey) CryptoUtils.importKeyFromPem(
                    "-----BEGIN PUBLIC KEY-----\n" +
                            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAswXvXvuoUR7EgoVTFjqf\n" +
                            "uFKXGqSEVuyQhQueWC8DQubhFzKOlWr+dcVcb6ik8Tpcu33sJVHztvkRY7glck/z\n" +
                            "Ve0udEAEfoX7Hbspu7UW1LAYcrvBwx4iLiqY9FK1bFrOsVqHNspHBF9uzVD8XKmj\n" +
                            "lk8dJQPgWJUjKsvaTuZJ7GVa09Az8/RBl44rp8BV6n5uFclO4FTTm/Gfqc/zeoO/\n" +
                            "JTBcQfwtEWGkj5DQ2C4qK6+Nfa5eaAsJ3W/czmr66jvEfd9r2axxd/amLGIUdJ4L\n" +
                            "U/0ZjB0DydyEOlNuiupj/eLsbw/5nn8iR/AI+p7LnJce0BpV62nLCSoaXcbWs69k\n" +
                            "GwIDAQAB\n" +
                            "-----END PUBLIC KEY-----",
                    CryptoUtils.keyTypes.publicKey));
        }
        return verifyJsonSignatureWithKey(json, jsonobject, serverPublicKey);
    }

    public static boolean verifyJsonSignatureWithKey(String json, JSONObject jsonobject, PublicKey publicKey)
            throws MissingSignatureException {
        // optString gives an empty string when the field is absent, so a missing or empty
        // signature throws instead of returning false.
        String signature = jsonobject.optString("signature");
        if (signature.isEmpty()) throw new MissingSignatureException();

        // the signature covers the JSON without the signature field itself
        String escapeJson = json.replace(signature, "").replace(",\"signature\":\"\"", "");

        // For example {"a":1,"signature":"ab12"} becomes {"a":1,"signature":""} and then {"a":1};
        // the field must appear exactly as ,"signature":"..." without spaces, or the leftover text
        // makes verification fail.
        return CryptoUtils.verifySignature(escapeJson, signature, publicKey);
    }
}
