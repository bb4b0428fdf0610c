/*
 * Passes UserKeyDistributor's result on to ChatCreator. Generated channel keys lead to an
 * encrypted channel, and missing keys lead to a plain conversation with the reported ids. Errors
 * go straight to the caller's listener. ChatCreator.createChat creates this listener when the user
 * has a private key.
 */
package de.weldetia.stashcat.other;

import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.channel.ChannelKey;

class ChatCreationKeyListener implements UserKeyDistributor.IUserKeyGeneratorListener
{
    final ChatCreator                    creator;
    final ChatCreator.ChatCreationListener callback;


    ChatCreationKeyListener( final ChatCreator creator, final ChatCreator.ChatCreationListener callback )
    {
        this.creator = creator;
        this.callback = callback;
    }


    @Override
    public void onKeysGenerated( final ChannelKey[] keys )
    {
        // create channel
        creator.createChannel( keys, callback );
    }

    @Override
    public void onMissingKeys( final long[] ids )
    {
        // create conversation
        creator.createConversation( ids, callback );
    }

    @Override
    public void onError( final ApiError error )
    {
        callback.onError( error );
    }
}
