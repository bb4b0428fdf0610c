package de.weldetia.stashcat_api.endpoints;

import android.annotation.SuppressLint;

import de.weldetia.stashcat_api.error.types.UnknownErrorException;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.keys.ChatUsersParams;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.DeliveryStatus;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.request.conversation.ArchiveListRequest;
import de.weldetia.stashcat_api.request.conversation.ConversationDetailsRequest;
import de.weldetia.stashcat_api.request.conversation.ConversationIdRequest;
import de.weldetia.stashcat_api.request.conversation.ConversationNameRequest;
import de.weldetia.stashcat_api.request.conversation.ConversationSearchRequest;
import de.weldetia.stashcat_api.request.conversation.FavoriteRequest;
import de.weldetia.stashcat_api.request.conversation.FileHashRequest;
import de.weldetia.stashcat_api.request.conversation.MemberIdsRequest;
import de.weldetia.stashcat_api.request.conversation.MessageIdRequest;
import de.weldetia.stashcat_api.request.conversation.MessageListRequest;
import de.weldetia.stashcat_api.request.conversation.MessageSendRequest;
import de.weldetia.stashcat_api.request.conversation.MembersRequest;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lint suppression for the HashMap with Long keys used when collecting unique users in
 * getConversations.
 */
@SuppressLint("UseSparseArrays")
public class MessageApi {
    private final TaskManager client;
    private final String baseUrl;

    /**
     * Fails fast on a null or empty URL, so every endpoint below can append its path to baseUrl
     * without checking it.
     */
    MessageApi(TaskManager client, String url) {
        this.client = client;
        if (url == null || url.isEmpty())
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        this.baseUrl = url;
    }

    /**
     * Sends a new message to a conversation or channel
     * @param params The parameters for sending a message
     * @param listener The listener which handles the response
     */
    public void sendMessage(MessageSendRequest params, SendListener listener, ApiRequestTask.OnErrorListener errorListener) {
        // A response without a "message" object goes to errorListener with the endpoint URL, not
        // to listener.
        client.enqueue(baseUrl + "/message/send", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonObject m = response.optJSONObject("message");
            if (m != null) {
                listener.onResult(new Message(m));
            } else {
                errorListener.onError(new UnknownErrorException(this.baseUrl + "/message/send", response));
            }
        }, errorListener));
    }

    /**
     * Retrieves the messages of a conversation or channel
     * @param params The parameters for retrieving the messages
     * @param listener The listener which handles the response
     */
    public void getMessageContent(MessageListRequest params, MessageListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/content", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonArray msgs = response.optJSONArray("messages");
            ArrayList<Message> messages = new ArrayList<>();
            ArrayList<User> users = new ArrayList<>();
            if (msgs != null) {
                messages.ensureCapacity(msgs.length());
                for (int i = 0; i < msgs.length(); i++) {
                    ServerJsonObject m = msgs.optJSONObject(i);
                    if (m != null) {
                        ServerJsonObject u = m.optJSONObject("sender");
                        // Only senders with a positive id are collected; a missing id defaults to
                        // -1 and is skipped. The same sender appears once per message, so this
                        // list can hold duplicates.
                        if (u != null && u.optLong("id", -1L) > 0L) {
                            users.add(new User(u));
                        }
                        // Each message is built with the request's kind, target id and search
                        // term, so it knows which chat and search it came from.
                        Message msg = new Message(params.getKind(), params.getTargetId(), params.getSearchTerm(), m);
                        // Messages loaded from the server are marked TRANSMITTED, unlike locally
                        // composed ones.
                        msg.setStatus(DeliveryStatus.TRANSMITTED);
                        messages.add(msg);
                    }
                }
            }
            // Called even when "messages" is absent, with two empty lists.
            listener.onResult(messages, users);
        }, errorListener));
    }

    /**
     * Retrieves a message from a conversation or channel based on a hash value
     * @param params The parameters for retrieving the message
     * @param listener The listener which handles the response
     */
    public void getMessageByHash(FileHashRequest params, HashListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/hash", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonObject MESSAGE = response.optJSONObject("message");
            // If "message" is missing, neither listener nor errorListener is called.
            if (MESSAGE != null) {
                ServerJsonObject SENDER = MESSAGE.optJSONObject("sender");
                User user = null;
                if (SENDER != null) {
                    user = new User(SENDER);
                }
                listener.onResult(new Message(MESSAGE), user);
            }
        }, errorListener));
    }

    /**
     * Creates a new conversation
     * @param params The parameters for creating a conversation
     * @param listener The listener which handles the response
     */
    public void createConversation(MemberIdsRequest params, CreateConversationListener listener, ApiRequestTask.OnErrorListener errorListener) {
        // The "conversation" object is passed straight to Conversation, even when it is absent.
        client.enqueue(baseUrl + "/message/createConversation", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(new Conversation(response.optJSONObject("conversation"))), errorListener));
    }

    /**
     * Creates a new encrypted conversation
     * @param params The parameters for creating an encrypted conversation
     * @param listener The listener which handles the response
     */
    public void createEncryptedConversation(MembersRequest params, CreateConversationListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/createEncryptedConversation", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(new Conversation(response.optJSONObject("conversation"))), errorListener));
    }

    /**
     * Deletes a message
     * @param params The parameters for deleting the message
     * @param listener The listener which handles the response
     */
    public void deleteMessage(MessageIdRequest params, MessageActionListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/delete", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success")), errorListener));
    }

    /**
     * Get all files in a conversation
     * @param params The parameters for retrieving the files
     * @param listener The listener which handles the response
     */
    public void getMessageFiles(ConversationSearchRequest params, ChannelApi.ChannelFilesListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/files", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonArray jFILES = response.optJSONArray("files");
            // Assumes "files" is present; optJSONArray returns null otherwise and length() would
            // throw.
            ArrayList<File> files = new ArrayList<>(jFILES.length());
            for (int i = 0; i < jFILES.length(); i++) {
                files.add(new File(jFILES.optJSONObject(i)));
            }
            listener.onFilesLoaded(files);
        }, errorListener));
    }

    /**
     * Get a list of all conversations a user is a member of
     * @param params The parameters for retrieving the conversations
     * @param listener The listener which handles the response
     */
    public void getConversations(ArchiveListRequest params, ConversationsListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/conversations", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonArray jCONVERSATIONS = response.optJSONArray("conversations");
            // Assumes "conversations" is present, as with files above.
            ArrayList<Conversation> conversations = new ArrayList<>(jCONVERSATIONS.length());
            HashMap<Long, User> uniqueUsers = new HashMap<>();
            for (int i = 0; i < jCONVERSATIONS.length(); i++) {
                ServerJsonObject conv = jCONVERSATIONS.optJSONObject(i);
                if (conv != null) {
                    ArrayList<User> currentUsers = getMembers(conv);
                    Conversation c = new Conversation(conv);
                    // Unnamed conversations get a name built from their members, which requires
                    // the members to be parsed first.
                    if (c.getName().isEmpty()) {
                        c.updateNameFromUsers(currentUsers);
                    }
                    conversations.add(c);
                    for (User tmp : currentUsers) {
                        // Keyed by user id, so a user in several conversations is kept once, and
                        // the last parsed copy wins.
                        uniqueUsers.put(tmp.getId(), tmp);
                    }
                }
            }
            ArrayList<User> users = new ArrayList<>(uniqueUsers.values());
            listener.onResult(conversations, users);
        }, errorListener));
    }

    /**
     * Parses the "members" array of a conversation JSON object. A null object or missing array
     * gives an empty list.
     */
    public static ArrayList<User> getMembers(ServerJsonObject conv) {
        ArrayList<User> users = new ArrayList<>();
        if (conv != null) {
            ServerJsonArray jMembers = conv.optJSONArray("members");
            if (jMembers != null) {
                users.ensureCapacity(jMembers.length());
                for (int i = 0; i < jMembers.length(); i++) {
                    ServerJsonObject jUser = jMembers.optJSONObject(i);
                    // Entries with one key or fewer, such as a bare id, are skipped because they
                    // carry no user data to build a User from.
                    if (jUser != null && jUser.length() > 1) {
                        User u = new User(jUser);
                        users.add(u);
                    }
                }
            }
        }
        return users;
    }

    /**
     * Get a single conversation together with its members
     *
     * @param params   the parameters for retrieving the conversation
     * @param listener the listener which handles the response
     */
    public void getConversation(ConversationDetailsRequest params, ConversationListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/conversation", params, new ApiRequestTask.listenerModel(response -> {
            ServerJsonObject jConversation = response.optJSONObject("conversation");
            listener.onResult(new Conversation(jConversation), getMembers(jConversation));
        }, errorListener));
    }

    /**
     * Archives a conversation
     * @param params The parameters for archiving a conversation
     * @param listener The listener which handles the response
     */
    public void archiveConversation(ConversationIdRequest params, ArchiveConversationListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/archiveConversation", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success")), errorListener));
    }

    /**
     * Likes a message
     *
     * @param params The parameters for liking the message
     * @param listener The listener which handles the response
     */
    public void likeMessage(MessageIdRequest params, MessageActionListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/like", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success")), errorListener));
    }

    /**
     * Unlikes a message
     * @param params The parameters for unliking the message
     * @param listener The listener which handles the response
     */
    public void unlikeMessage(MessageIdRequest params, MessageActionListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/unlike", params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success")), errorListener));
    }

    /**
     * Checks if the encryption of a conversation or channel can be upgraded
     *
     * @param params The parameters for checking if the encryption can be upgraded
     * @param listener The listener which handles the response
     */
    public void checkEncryptionUpgradeAvailable(ChatUsersParams params, EncryptionAvailableListener listener, ApiRequestTask.OnErrorListener errorListener) {
        // The entity type picks the message or channel path; any type other than Conversation goes
        // to the channel endpoint.
        client.enqueue(baseUrl + (params.getType() == EntityType.Conversation ? "/message/encryptionUpgradeAvailable" : "/channels/encryptionUpgradeAvailable"), params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("shouldUpgrade", false)), errorListener));
    }

    /**
     * Upgrades the encryption of a conversation or channel
     * @param params   The parameters for upgrading the encryption
     * @param listener The listener which handles the response
     */
    public void upgradeEncryption(ChatUsersParams params, EncryptionUpdateListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + (params.getType() == EntityType.Conversation ? "/message/upgradeConversationEncryption" : "/channels/upgradeChannelEncryption"), params, new ApiRequestTask.listenerModel(response ->
                listener.onResult(response.optBoolean("success", false)), errorListener));
    }

    /**
     * Change the name of a conversation
     * @param params   The parameters for changing the conversation name
     * @param listener The listener which handles the response
     */
    public void changeConversationName(ConversationNameRequest params, ConversationListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/changeConversationName", params, new ApiRequestTask.listenerModel(response -> {
            // A null response is reported as ApiError code 0, but only if an errorListener was
            // given.
            if (response != null) {
                ServerJsonObject jConversation = response.optJSONObject("conversation");
                listener.onResult(new Conversation(jConversation), getMembers(jConversation));
            } else if (errorListener != null) {
                errorListener.onError(new ApiError(0, baseUrl + "/message/changeConversationName"));
            }
        }, errorListener));
    }

    /**
     * Set a conversation as favorite
     * @param params   The parameters for setting a favorite
     * @param listener The listener which handles the response
     */
    public void setFavorite(FavoriteRequest params, SetFavoriteListener listener, ApiRequestTask.OnErrorListener errorListener) {
        client.enqueue(baseUrl + "/message/set_favorite", params, new ApiRequestTask.listenerModel(response -> {
            if (response != null) {
                listener.onResult(response.optBoolean("success"));
            } else if (errorListener != null) {
                errorListener.onError(new ApiError(0, baseUrl + "/message/set_favorite"));
            }
        }, errorListener));
    }

    public interface SendListener {
        void onResult(Message msg);
    }

    public interface MessageListener {
        void onResult(ArrayList<Message> messages, ArrayList<User> userList);
    }

    public interface HashListener {
        void onResult(Message message, User user);
    }

    public interface CreateConversationListener {
        void onResult(Conversation conversation);
    }

    public interface MessageActionListener {
        void onResult(boolean success);
    }

    public interface ArchiveConversationListener {
        void onResult(boolean success);
    }

    public interface ConversationListener {
        void onResult(Conversation conversation, ArrayList<User> userList);
    }

    public interface ConversationsListener {
        void onResult(ArrayList<Conversation> conversations, ArrayList<User> userList);
    }

    public interface EncryptionAvailableListener {
        void onResult(boolean upgradeAvailable);
    }

    public interface EncryptionUpdateListener {
        void onResult(boolean upgradeSuccess);
    }

    public interface SetFavoriteListener {
        void onResult(boolean success);
    }
}
