/*
 * Loads a chat list off the main thread by calling back into the owning ChatListFragment's
 * loadItems, and delivers the result through that fragment's LoaderCallbacks.
 */
package de.weldetia.stashcat.bundle.extras;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

class ChatListLoader extends AsyncTaskLoader {

    final ChatListFragment listFragment;

    ChatListLoader(ChatListFragment chatListFragment, Context context) {
        super(context);
        listFragment = chatListFragment;
        // Marks the content as changed, so the first onStartLoading passes takeContentChanged and
        // starts a load.
        onContentChanged();
    }

    @Override
    protected void onStartLoading() {
        // Only reload when the content changed since the last delivery
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    public ArrayList loadInBackground() {
        // Returns a raw ArrayList whose element type is whatever the fragment's loadItems returns.
        return listFragment.loadItems();
    }
}
