/*
 * Moves key pairs between the server and the shared UserInformation. uploadKeys exports both keys
 * to PEM, sends them through the encryption API and passes the server's reply to restoreKeys, and
 * only when that succeeds clears the generate, decrypt and convert flags. applyKeys takes keys
 * delivered by the server and decides whether a new pair must be generated, the private key still
 * needs decrypting, or the keys can be installed.
 */
package de.weldetia.stashcat.keys;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.keys.KeyPairParams;

import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class KeyExchange {

    public interface OnUploadedKeyListener {
        void onResult(boolean success);
    }

    public static void uploadKeys(PrivateKey privateKey, PublicKey publicKey, String passphrase, OnUploadedKeyListener listener) {
        String publicKeyString = CryptoUtils.exportKeyToPem(publicKey, CryptoUtils.keyTypes.publicKey);
        String privateKeyString = CryptoUtils.exportKeyToPem(privateKey, CryptoUtils.keyTypes.privateKey, passphrase);
        // An export that yields an empty string ends the upload with false before any request is
        // made.
        if (privateKeyString.isEmpty() || publicKeyString.isEmpty()) {
            listener.onResult(false);
            return;
        }

        KeyPairParams keyPairParams = new KeyPairParams(privateKeyString, "", publicKeyString);

        ApiClient api = ApiProvider.getApi();
        api.getEncryptionApi().storeKeyPair(keyPairParams, (result, privateKeyData, initVector, publicKeyData, creationTime, isKeyResubmit) -> {
            // Local state is filled from the data in the server reply, not from the key objects
            // passed in.
            if (restoreKeys(passphrase, privateKeyData, publicKeyData, creationTime)) {
                App.getAppComponent().getUserInformation().setNeedsToGenerateKeyPair(false);
                App.getAppComponent().getUserInformation().setNeedsToDecryptPrivateKey(false);
                App.getAppComponent().getUserInformation().setNeedsToConvertKeyPair(false);
                listener.onResult(true);
            } else {
                listener.onResult(false);
            }
        }, error -> {
            listener.onResult(false);
        });
    }

    public static boolean restoreKeys(String passphrase, String privateKeyData, String publicKeyData, long creationTime) {

        if (privateKeyData.isEmpty()) {
            return false;
        }

        //store private keys
        PrivateKey privateKey = (PrivateKey) CryptoUtils.importKeyFromPem(privateKeyData, CryptoUtils.keyTypes.privateKey, passphrase);
        PublicKey publicKey = (PublicKey) CryptoUtils.importKeyFromPem(publicKeyData, CryptoUtils.keyTypes.publicKey);

        UserInformation userInformation = App.getAppComponent().getUserInformation();
        // The creation time is saved before the import check, so it changes even when an import
        // fails and false is returned.
        userInformation.setKeyCreationTime(creationTime);

        if (privateKey != null && publicKey != null) {
            userInformation.setPrivateKey(privateKey);
            userInformation.setPublicKey(publicKey);

            // passphrase-protected keys are version 2
            userInformation.setKeyVersion(passphrase.isEmpty() ? 1 : 2);
            return true;
        } else {
            return false;
        }
    }

    public static boolean applyKeys(String privateKeyData, String initVector, String publicKeyData, long keyTime, boolean resubmit, long version, String passphrase) {
        UserInformation userInformation = App.getAppComponent().getUserInformation();
        // The server crypto version is stored on every call, including the early returns below.
        userInformation.setServerCryptoVersion(version);
        boolean applied = false;
        // A key time equal to the stored creation time returns false without touching keys or
        // flags.
        if (keyTime == userInformation.getKeyCreationTime()) {
            return false;
        }

        // A resubmit request or an empty private key only sets the flag for generating a new pair;
        // keys and creation time stay unchanged and false is returned.
        if (resubmit || privateKeyData.isEmpty()) {
            userInformation.setNeedsToGenerateKeyPair(true);
        } else {

            if (!CryptoUtils.isPemKey(privateKeyData)) {
                return false;
            }

            PrivateKey privateKey = (PrivateKey) CryptoUtils.importKeyFromPem(privateKeyData, CryptoUtils.keyTypes.privateKey, passphrase);
            userInformation.setPrivateKey(privateKey);

            // When import yields null, that null is kept as the private key and the key is marked
            // as still needing decryption with version 2, so the result stays false.
            if (privateKey == null) {
                userInformation.setNeedsToDecryptPrivateKey(true);
                userInformation.setKeyVersion(2);
            } else {
                App.getAppComponent().getUserInformation().setNeedsToGenerateKeyPair(false);
                applied = true;
            }
            // Public key and key time are stored in both branches, so a later call with the same
            // time returns early.
            userInformation.setPublicKey((PublicKey) CryptoUtils.importKeyFromPem(publicKeyData, CryptoUtils.keyTypes.publicKey));
            userInformation.setKeyCreationTime(keyTime);
        }
        return applied;
    }

}
