/*
 * Wraps the key-management endpoints under /security: storing and fetching a user's key pair,
 * resetting a chat content key, and reading or writing missing and personal access keys for
 * channels and conversations. Each method queues its request on the TaskManager with a lambda that
 * reads the JSON reply and calls a listener specific to that method; server errors go to the error
 * listener. Missing fields never raise: the lambdas fall back to empty strings, 0 or -1, false, or
 * empty collections, and success flags default to false.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.connection.keys.MissingKey;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.keys.ChatKeysParams;
import de.weldetia.stashcat_api.keys.ChatUsersParams;
import de.weldetia.stashcat_api.keys.KeyPairParams;
import de.weldetia.stashcat_api.keys.UserKeyParams;
import de.weldetia.stashcat_api.params.RequestParams;
import de.weldetia.stashcat_api.params.company.UserRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KeyService {

    private final TaskManager connectionManager;
    private final String baseUrl;

    /**
     * Rejects a null or empty base URL with an IllegalStateException before any request can be
     * built.
     */
    protected KeyService(TaskManager connectionManager, String baseUrl) {
        this.connectionManager = connectionManager;
        if (baseUrl == null || baseUrl.isEmpty()) {
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        }
        this.baseUrl = baseUrl;
    }

    public void storeKeyPair(KeyPairParams encryptParams,
                             StoreListener listener,
                             ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/store_key_pair", encryptParams, new ApiRequestTask.listenerModel(serverJsonObject -> {

            JSONObject json = serverJsonObject.optJSONObject("keys");
            // Without a "keys" object the listener is still called, with empty strings, time 0 and
            // deleted false, rather than receiving an error.
            if (json == null) {
                listener.onResult("", "", "", "", 0L, false);
                return;
            }
            String userID = json.optString("user_id");
            String privateKey = "";
            String salt = "";
            JSONObject privateKeyJson;
            try {
                // "private_key" holds a JSON document as a string, so it is parsed a second time
                // to pull out the private key and its salt. If that parse fails, the error is
                // logged and both values stay empty, while the other fields are still read and
                // delivered.
                privateKeyJson = new JSONObject(json.optString("private_key"));
                privateKey = privateKeyJson.optString("private");
                salt = privateKeyJson.optString("salt");
            } catch (JSONException e) {
                StashLogger.error("EncryptCon", "onCompletion: ", e);
            }

            String publicKey = json.optString("public_key");
            // optLong and optBoolean give 0 and false when the field is absent.
            long time = json.optLong("time");
            boolean deleted = json.optBoolean("deleted");

            listener.onResult(userID, privateKey, salt, publicKey, time, deleted);
        }, errorListener));
    }

    /**
     * Uses the same reply layout as storeKeyPair with an added version, and the listener's
     * parameters follow the same order.
     */
    public void getPrivateKey(RequestParams params,
                              GetPrivateKeyListener listener,
                              ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/get_private_key", params, new ApiRequestTask.listenerModel(serverJsonObject -> {

            JSONObject json = serverJsonObject.optJSONObject("keys");
            if (json == null) {
                // The fallback differs from storeKeyPair: time is -1 instead of 0, and version is
                // 1.
                listener.onResult("", "", "", "", -1L, false, 1L);
                return;
            }
            String userID = json.optString("user_id");
            JSONObject privateKeyJson;
            String privateKey = "";
            String salt = "";
            try {
                privateKeyJson = new JSONObject(json.optString("private_key"));
                privateKey = privateKeyJson.optString("private");
                salt = privateKeyJson.optString("salt");
            } catch (JSONException e) {
                StashLogger.error("EncryptCon", "onCompletion: ", e);
            }
            String publicKey = json.optString("public_key");

            long time = json.optLong("time");
            boolean deleted = json.optBoolean("deleted");
            // A reply without a version is treated as version 1, the same value used when "keys"
            // is absent.
            long version = json.optLong("version", 1L);

            listener.onResult(userID, privateKey, salt, publicKey, time, deleted, version);
        }, errorListener));
    }

    public void resetContentKey(ChatUsersParams chatUsersParam,
                                ResetContentListener listener,
                                ApiRequestTask.OnErrorListener errorListener) {
        // Only the "success" flag is read, and an absent flag is reported as false.
        connectionManager.enqueue(baseUrl + "/security/reset_content_key", chatUsersParam, new ApiRequestTask.listenerModel(serverJsonObject -> listener.onResult(serverJsonObject.optBoolean("success", false)), errorListener));
    }

    public void getMissingKeys(UserRequest userIdParam,
                               GetMissingKeysListener listener,
                               ApiRequestTask.OnErrorListener errorListener) {
        // Collects the keys missing for a user into one list of MissingKey, each tagged with the
        // entity type of the array it came from.
        connectionManager.enqueue(baseUrl + "/security/get_missing_keys", userIdParam, new ApiRequestTask.listenerModel(serverJsonObject -> {

            ArrayList<MissingKey> content = new ArrayList<>();
            JSONObject json = serverJsonObject.optJSONObject("content");
            // Without a "content" object the listener receives an empty list, not null.
            if (json != null) {
                JSONArray channels = json.optJSONArray("channels");
                JSONArray conversations = json.optJSONArray("conversations");
                // Sizes the list for both arrays at once. For example, 2 channels and 3
                // conversations reserve 5 slots and yield 2 Channel entries followed by 3
                // Conversation entries.
                content.ensureCapacity(channels.length() + conversations.length());
                // Channel keys are read first, then conversation keys, so a response with both
                // yields both.
                if (channels.length() > 0) {
                    for (int i = 0; i < channels.length(); i++) {
                        content.add(new MissingKey(channels.optJSONObject(i), EntityType.Channel));
                    }
                }
                if (conversations.length() > 0) {
                    for (int i = 0; i < conversations.length(); i++) {
                        content.add(new MissingKey(conversations.optJSONObject(i), EntityType.Conversation));
                    }
                }
            }
            listener.onResult(content);
        }, errorListener));
    }

    public void setMissingKey(UserKeyParams params,
                              SetMissingKeysListener listener,
                              ApiRequestTask.OnErrorListener errorListener) {
        // Reports only the server's "success" flag, which is false when absent.
        connectionManager.enqueue(baseUrl + "/security/set_missing_key", params, new ApiRequestTask.listenerModel(serverJsonObject -> listener.onResult(serverJsonObject.optBoolean("success", false)), errorListener));
    }

    public void getPersonalAccessKeys(RequestParams params,
                                      GetAllChatKeysListener listener,
                                      ApiRequestTask.OnErrorListener errorListener) {
        // Builds two maps from chat id to encrypted key, one for channels and one for
        // conversations. With no "keys" object, both maps are empty.
        connectionManager.enqueue(baseUrl + "/security/get_personal_access_keys", params, new ApiRequestTask.listenerModel(serverJsonObject -> {

                    JSONObject json = serverJsonObject.optJSONObject("keys");

                    Map<Long, String> encryptedChannelContentKeys = new HashMap<>();
                    Map<Long, String> encryptedConversationContentKeys = new HashMap<>();

                    if (json != null) {
                        JSONArray channels = json.optJSONArray("channels");
                        JSONArray conversations = json.optJSONArray("conversations");

                        // As in getMissingKeys, channels and conversations are both read here.
                        // Entries without an id share key -1, so only the last one is kept.
                        if (channels.length() > 0) {
                            for (int i = 0; i < channels.length(); i++) {
                                JSONObject channel = channels.optJSONObject(i);
                                long id = channel.optLong("id", -1L);
                                String key = channel.optString("key", "");

                                // A repeated id overwrites the earlier entry, so two entries with
                                // id 7 leave one map entry holding the second key. A missing key
                                // is stored as an empty string.
                                encryptedChannelContentKeys.put(id, key);
                            }
                        }
                        if (conversations.length() > 0) {
                            for (int i = 0; i < conversations.length(); i++) {
                                JSONObject conversation = conversations.optJSONObject(i);
                                long id = conversation.optLong("id", -1L);
                                String key = conversation.optString("key", "");

                                encryptedConversationContentKeys.put(id, key);
                            }
                        }


                    }
                    listener.onResult(encryptedChannelContentKeys, encryptedConversationContentKeys);
                }, errorListener)
        );
    }

    public void setPersonalAccessKeys(ChatKeysParams params,
                                      KeyService.SetMissingKeysListener listener,
                                      ApiRequestTask.OnErrorListener errorListener) {
        // Reuses SetMissingKeysListener because this endpoint also answers only with a "success"
        // flag.
        connectionManager.enqueue(baseUrl + "/security/set_personal_access_keys", params, new ApiRequestTask.listenerModel(serverJsonObject -> listener.onResult(serverJsonObject.optBoolean("success", false)), errorListener));
    }

    public interface StoreListener {
        void onResult(String userID, String privateKey, String salt, String publicKey, long time, boolean deleted);
    }

    /**
     * Matches StoreListener with a trailing version, which is 1 when the server sends none.
     */
    public interface GetPrivateKeyListener {
        void onResult(String userID, String privateKey, String salt, String publicKey, long time, boolean deleted, long version);
    }

    public interface ResetContentListener {
        void onResult(boolean success);
    }

    public interface GetMissingKeysListener {
        /**
         * The list holds channel and conversation entries alike, with channels first.
         */
        void onResult(ArrayList<MissingKey> channels);
    }

    public interface SetMissingKeysListener {
        void onResult(boolean success);
    }

    /**
     * Receives both maps from one reply; neither is null, though either may be empty.
     */
    public interface GetAllChatKeysListener {
        void onResult(Map<Long, String> encryptedChannelContentKeys, Map<Long, String> encryptedConversationContentKeys);
    }
}
