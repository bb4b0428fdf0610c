package de.weldetia.stashcat.other;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UserInformation;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.params.company.UserIdsRequest;

import java.security.PublicKey;

import org.spongycastle.util.encoders.Hex;

/**
 * This class generates an AES key and creates/fetches the key bundles for the specific user ids</br>
 * <p>
 * The Callbacks for this class is {@link IUserKeyGeneratorListener} and/or {@link IUserKeyGetListener}
 */
public class UserKeyDistributor {
    private String tag = getClass().getSimpleName();
    private final ApiClient connection = ApiClient.getInstance();
    private long[] userIds;

    /**
     * Generate the keys for a given amount of User ids when we are missing the necessary keys</br>
     * <p>
     * The Callbacks for this class is {@link IUserKeyGeneratorListener}
     */
    public UserKeyDistributor(long[] userIds, IUserKeyGeneratorListener listener) {
        this.userIds = userIds;
        generateKeys(listener);
    }

    /**
     * Get the keys for a given amount of User ids when we have the necessary keys
     * to create the key bundles</br>
     * <p>
     * The Callbacks for this class is {@link IUserKeyGetListener}
     */
    public UserKeyDistributor(long[] userIds, String encryptedKey, IUserKeyGetListener listener) {
        this.userIds = userIds;
        fetchKeys(encryptedKey, listener);
    }

    private void generateKeys(IUserKeyGeneratorListener listener) {
        if (connection == null) {
            listener.onError(new ApiError("No Connection", "No Connection is available", tag));
            return;
        }

        // A fresh 256-bit AES key is made per call; every bundle below wraps this same key.
        byte[] aesKey = CryptoUtils.generateAesKey(256).getEncoded();

        UserIdsRequest request = new UserIdsRequest(userIds);
        connection.getUserApi().getUserInfos(request, (users, keyPairs) -> {
            // One extra slot is reserved at the end for the current user's own bundle.
            ChannelKey[] keys = new ChannelKey[users.size() + 1];

            // Bundles are indexed by the order of the returned users, not by the order of userIds.
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                PublicKey key = (PublicKey) CryptoUtils.importKeyFromPem(keyPairs.get(user.getId()), CryptoUtils.keyTypes.publicKey);
                // A single key that cannot be imported aborts the whole batch, and onKeysGenerated
                // is never called.
                if (key == null) {
                    // The full requested id list is reported, not just the users whose key failed.
                    listener.onMissingKeys(userIds);
                    return;
                }
                String encryptedKey = BaseChat.encryptKey(key, aesKey);
                keys[i] = new ChannelKey(user.getId(), encryptedKey);
            }
            int i = keys.length - 1;

            // The last slot wraps the AES key with the current user's public key, so the creator
            // can decrypt it too.
            UserInformation userInfo = App.getAppComponent().getUserInformation();
            String encryptedKey = BaseChat.encryptKey(userInfo.getPublicKey(), aesKey);
            keys[i] = new ChannelKey(userInfo.getUserId(), encryptedKey);

            // Send the keys to the corresponding caller
            listener.onKeysGenerated(keys);
        }, listener::onError);
    }

    private void fetchKeys(String encryptedKey, IUserKeyGetListener listener) {
        // The encrypted key is unwrapped with the current user's private key and hex-decoded
        // before it is wrapped again for each user.
        byte[] aesKey = Hex.decode(BaseChat.decryptKey(App.getAppComponent().getUserInformation().getPrivateKey(), encryptedKey));
        // The array is sized by the requested ids, so if fewer users come back, the trailing
        // entries stay null.
        ChannelKey[] keys = new ChannelKey[userIds.length];

        UserIdsRequest request = new UserIdsRequest(userIds);
        connection.getUserApi().getUserInfos(request, (users, keyPairs) -> {
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                PublicKey key = (PublicKey) CryptoUtils.importKeyFromPem(keyPairs.get(user.getId()), CryptoUtils.keyTypes.publicKey);
                if (key != null) {
                    String keyString = BaseChat.encryptKey(key, aesKey);
                    keys[i] = new ChannelKey(user.getId(), keyString);
                } else {
                    keys[i] = new ChannelKey(user.getId(), "");
                }
            }
            // Send the key bundles to the corresponding caller
            listener.onKeysFetched(keys);
        }, listener::onError);
    }

    public interface IUserKeyGeneratorListener {
        void onError(ApiError error);

        void onMissingKeys(long[] userIDs);

        void onKeysGenerated(ChannelKey[] keyBundles);
    }

    public interface IUserKeyGetListener {
        void onError(ApiError error);

        void onKeysFetched(ChannelKey[] keyBundles);
    }
}
