/*
 * Shows the chats of the Channel entity type in a selectable list, taking the list, loader, search
 * and selection handling from ChatListFragment. It supplies only the adapter and the data source,
 * and leaves the tap and long-press actions empty.
 */
package de.weldetia.stashcat.bundle.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.adapters.chat.ChannelAdapter;
import de.weldetia.stashcat.c.d.chat.BaseChatViewHolder;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.ArrayList;

public class ChannelListFragment extends ChatListFragment<BaseChat, BaseChatViewHolder, ChannelAdapter> {

    /**
     * The listener is stored directly in the field, where bindAdapter later picks it up to forward
     * this adapter's selection events.
     */
    public static ChannelListFragment newInstance(ShareFragment.OnItemSelectListener selectListener) {
        ChannelListFragment instance = new ChannelListFragment();
        instance.selectListener = selectListener;
        return instance;
    }

    public ChannelListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The adapter is created after super.initViews has found recyclerView. It receives the
        // shared viewHolderClicks, so taps reach the handlers in ChatListFragment.
        ChannelAdapter adapter = new ChannelAdapter(viewHolderClicks);
        recyclerView.setAdapter(adapter);
        bindAdapter(adapter);
    }

    @Override
    ArrayList<BaseChat> loadItems() {
        // Called from ChatListLoader.loadInBackground, so it runs off the main thread.
        return ChatManager.INSTANCE.getChatsArray(EntityType.Channel);
    }

    @Override
    protected void onItemAction(View view, int position) {

    }

    @Override
    protected void onItemAltAction(View view, int position) {

    }
}
