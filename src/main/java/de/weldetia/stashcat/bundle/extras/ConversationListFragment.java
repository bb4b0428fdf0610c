/*
 * Shows the chats of the Conversation entity type in a selectable list for sharing. It uses
 * ChatListFragment for loading, searching and selection, and adds only a ConversationAdapter and
 * its data source. Plain taps and long presses have no action here.
 */
package de.weldetia.stashcat.bundle.extras;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.weldetia.stashcat.adapters.chat.ConversationAdapter;
import de.weldetia.stashcat.c.d.chat.BaseChatViewHolder;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.ArrayList;

public class ConversationListFragment extends ChatListFragment<BaseChat, BaseChatViewHolder, ConversationAdapter> {

    /**
     * The select listener is stored in the field. bindAdapter then connects it to this adapter's
     * selection-changed, started and cleared events.
     */
    public static ConversationListFragment newInstance(ShareFragment.OnItemSelectListener selectListener) {
        ConversationListFragment instance = new ConversationListFragment();
        instance.selectListener = selectListener;
        return instance;
    }

    public ConversationListFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Created after super.initViews has set up recyclerView. The adapter takes
        // viewHolderClicks, so button taps toggle selection through handleItemClick.
        ConversationAdapter adapter = new ConversationAdapter(viewHolderClicks);
        recyclerView.setAdapter(adapter);
        bindAdapter(adapter);
    }

    @Override
    ArrayList<BaseChat> loadItems() {
        // Invoked on the loader's background thread via ChatListLoader.
        return ChatManager.INSTANCE.getChatsArray(EntityType.Conversation);
    }

    @Override
    protected void onItemAction(View view, int position) {

    }

    @Override
    protected void onItemAltAction(View view, int position) {

    }
}
