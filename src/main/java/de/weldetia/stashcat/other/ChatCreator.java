package de.weldetia.stashcat.other;

import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.request.conversation.MemberIdsRequest;
import de.weldetia.stashcat_api.request.conversation.MembersRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * Creates a chat and stores it in DataHolder before any listener runs.
 */
public class ChatCreator {
    private final ApiClient apiClient = ApiClient.getInstance();


    /**
     * Creates a conversation or channel, with the provided users in it.
     *
     * @param userIds  A list of user id's to be added to that channel or conversation
     * @param callback A callback that delivers, when everything is ready
     */
    public void createChat( long[] userIds, final ChatCreationListener callback ) {
        // A private key is needed to make channel keys. Without one, a plain conversation is the
        // only option.
        if ( App.getAppComponent().getKeyManager().getPrivateKey() == null ) {
            // no keys available from user -> user cant produce channel. Therefore automatically
            // create conversation
            createConversation( userIds, callback );
        } else {
            //check for keys from user and create channel or conversation afterwards
            new UserKeyDistributor( userIds, new ChatCreationKeyListener( this, callback ) );
        }
    }


	final void createConversation(long[] userIds, final ChatCreationListener callback)
	{
		// A null client only shows up here; createChannel runs without this check.
		if (apiClient == null)
		{
			callback.onError(new ApiError("No Connection", "No Connection is available", "ChatCreator"));
			return;
		}

		final MemberIdsRequest conversationCreateRequest = new MemberIdsRequest(userIds);

		StashLogger.info("ChatCreator", "Data: %s", conversationCreateRequest.toParams());
		apiClient.getMessageApi().createConversation(conversationCreateRequest,
				conversation -> {
                    // Stored before the callback so the UI finds the conversation when it reacts.
                    DataHolder.INSTANCE.insertConversation( conversation );
					// The API callback may come off the UI thread, so the listener is moved onto
					// it.
					ViewUtils.runOnUiThreadSafely( null, () -> callback.onConversationCreated(false, conversation) );
				}, callback::onError);
	}


	void createChannel(ChannelKey[] channelKeys, final ChatCreationListener callback)
	{
		final MembersRequest channelCreateRequest = new MembersRequest(channelKeys);

		apiClient.getMessageApi().createEncryptedConversation(channelCreateRequest,
				conversation -> {
                    DataHolder.INSTANCE.insertConversation( conversation );
                    ViewUtils.runOnUiThreadSafely( null, () -> callback.onConversationCreated(true, conversation) );
				}, callback::onError);
	}


    /**
     * Mandatory callback interface for {@link #createChat(long[], ChatCreationListener)}
     */
    public interface ChatCreationListener
    {
        /** Gets called on error, and carries the error from the API */
        void onError(ApiError error);

        /**
         * Gets called, when the channel or conversation has been created
         * @param channel True, when a channel has been created, false, when a conversation has been created
         * @param conversation The new conversation or channel
         */
        void onConversationCreated(boolean channel, Conversation conversation);
    }


}
