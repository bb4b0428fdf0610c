package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.crypto.ChannelKey;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.keys.ChatKeysParams;
import de.weldetia.stashcat_api.keys.ChatUsersParams;
import de.weldetia.stashcat_api.keys.KeyPairParams;
import de.weldetia.stashcat_api.keys.UserKeyParams;
import de.weldetia.stashcat_api.params.RequestParams;
import de.weldetia.stashcat_api.params.company.UserRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;
import jsonlib.core.JsonArray;
import jsonlib.core.JsonException;
import jsonlib.core.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KeyService {

    private final TaskManager connectionManager;
    private final String baseUrl;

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
        // The keys object is read from the response; if it is missing, the listener gets empty
        // strings, time 0 and deleted false.
        connectionManager.enqueue(baseUrl + "/security/store_key_pair", encryptParams, new ApiRequestTask.listenerModel(serverJsonObject -> {

            JsonObject json = serverJsonObject.optJsonObject("keys");
            if (json == null) {
                listener.onResult("", "", "", "", 0L, false);
                return;
            }
            String userID = json.optString("user_id");
            String privateKey = "";
            String salt = "";
            JsonObject privateKeyJson;
            // private_key is a JSON string nested inside the keys object; if it does not parse,
            // the error is logged and private key and salt stay empty while the other fields are
            // still delivered.
            try {
                privateKeyJson = new JsonObject(json.optString("private_key"));
                privateKey = privateKeyJson.optString("private");
                salt = privateKeyJson.optString("salt");
            } catch (JsonException e) {
                StashLogger.error("EncryptCon", "onCompletion: ", e);
            }

            String publicKey = json.optString("public_key");
            long time = json.optLong("time");
            boolean deleted = json.optBoolean("deleted");

            listener.onResult(userID, privateKey, salt, publicKey, time, deleted);
        }, errorListener));
    }

    public void getPrivateKey(RequestParams params,
                              GetPrivateKeyListener listener,
                              ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/get_private_key", params, new ApiRequestTask.listenerModel(serverJsonObject -> {

            JsonObject json = serverJsonObject.optJsonObject("keys");
            if (json == null) {
                // When keys is missing, time is reported as -1 and version as 1, unlike
                // storeKeyPair, which reports time 0.
                listener.onResult("", "", "", "", -1L, false, 1L);
                return;
            }
            String userID = json.optString("user_id");
            JsonObject privateKeyJson;
            String privateKey = "";
            String salt = "";
            try {
                privateKeyJson = new JsonObject(json.optString("private_key"));
                privateKey = privateKeyJson.optString("private");
                salt = privateKeyJson.optString("salt");
            } catch (JsonException e) {
                StashLogger.error("EncryptCon", "onCompletion: ", e);
            }
            String publicKey = json.optString("public_key");

            long time = json.optLong("time");
            boolean deleted = json.optBoolean("deleted");
            // Version defaults to 1 when the server omits it.
            long version = json.optLong("version", 1L);

            listener.onResult(userID, privateKey, salt, publicKey, time, deleted, version);
        }, errorListener));
    }

    public void resetContentKey(ChatUsersParams chatUsersParam,
                                ResetContentListener listener,
                                ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/reset_content_key", chatUsersParam, new ApiRequestTask.listenerModel(serverJsonObject -> listener.onResult(serverJsonObject.optBoolean("success", false)), errorListener));
    }

    public void getMissingKeys(UserRequest userIdParam,
                               GetMissingKeysListener listener,
                               ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/get_missing_keys", userIdParam, new ApiRequestTask.listenerModel(serverJsonObject -> {

            ArrayList<ChannelKey> content = new ArrayList<>();
            JsonObject json = serverJsonObject.optJsonObject("content");
            if (json != null) {
                JsonArray channels = json.optJsonArray("channels");
                JsonArray conversations = json.optJsonArray("conversations");
                // Both arrays are used without a null check, so each must be present whenever
                // content is present.
                content.ensureCapacity(channels.length() + conversations.length());
                // Channels take precedence: conversation keys are read only when the channel list
                // is empty, so a response with both yields channel keys only.
                if (channels.length() > 0) {
                    for (int i = 0; i < channels.length(); i++) {
                        content.add(new ChannelKey(channels.optJsonObject(i), EntityType.Channel));
                    }
                } else if (conversations.length() > 0) {
                    for (int i = 0; i < conversations.length(); i++) {
                        content.add(new ChannelKey(conversations.optJsonObject(i), EntityType.Conversation));
                    }
                }
            }
            // Called with an empty list when content is missing.
            listener.onResult(content);
        }, errorListener));
    }

    public void setMissingKey(UserKeyParams params,
                              SetMissingKeysListener listener,
                              ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/set_missing_key", params, new ApiRequestTask.listenerModel(serverJsonObject -> listener.onResult(serverJsonObject.optBoolean("success", false)), errorListener));
    }

    public void getPersonalAccessKeys(RequestParams params,
                                      GetAllChatKeysListener listener,
                                      ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/get_personal_access_keys", params, new ApiRequestTask.listenerModel(serverJsonObject -> {

                    JsonObject json = serverJsonObject.optJsonObject("keys");

                    Map<Long, String> encryptedChannelContentKeys = new HashMap<>();
                    Map<Long, String> encryptedConversationContentKeys = new HashMap<>();

                    if (json != null) {
                        JsonArray channels = json.optJsonArray("channels");
                        JsonArray conversations = json.optJsonArray("conversations");

                        // Unlike getMissingKeys, channels and conversations are both read here.
                        // Entries without an id share key -1, so only the last one is kept.
                        if (channels.length() > 0) {
                            for (int i = 0; i < channels.length(); i++) {
                                JsonObject channel = channels.optJsonObject(i);
                                long id = channel.optLong("id", -1L);
                                String key = channel.optString("key", "");

                                encryptedChannelContentKeys.put(id, key);
                            }
                        }
                        if (conversations.length() > 0) {
                            for (int i = 0; i < conversations.length(); i++) {
                                JsonObject conversation = conversations.optJsonObject(i);
                                long id = conversation.optLong("id", -1L);
                                String key = conversation.optString("key", "");

                                encryptedConversationContentKeys.put(id, key);
                            }
                        }


                    }
                    // Both maps are empty when keys is missing.
                    listener.onResult(encryptedChannelContentKeys, encryptedConversationContentKeys);
                }, errorListener)
        );
    }

    public void setPersonalAccessKeys(ChatKeysParams params,
                                      KeyService.SetMissingKeysListener listener,
                                      ApiRequestTask.OnErrorListener errorListener) {
        connectionManager.enqueue(baseUrl + "/security/set_personal_access_keys", params, new ApiRequestTask.listenerModel(serverJsonObject -> listener.onResult(serverJsonObject.optBoolean("success", false)), errorListener));
    }

    public interface StoreListener {
        void onResult(String userID, String privateKey, String salt, String publicKey, long time, boolean deleted);
    }

    public interface GetPrivateKeyListener {
        void onResult(String userID, String privateKey, String salt, String publicKey, long time, boolean deleted, long version);
    }

    public interface ResetContentListener {
        void onResult(boolean success);
    }

    public interface GetMissingKeysListener {
        void onResult(ArrayList<ChannelKey> channels);
    }

    public interface SetMissingKeysListener {
        void onResult(boolean success);
    }

    public interface GetAllChatKeysListener {
        void onResult(Map<Long, String> encryptedChannelContentKeys, Map<Long, String> encryptedConversationContentKeys);
    }
}
