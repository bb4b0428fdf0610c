/*
 * Base class shared by the channel and conversation list fragments, holding the chat actions both
 * use. It reads from the ChatManager singleton through chatCache and turns chats into MainListChat
 * rows paired with their last message from MessageManager. It also handles mute choice, favorite
 * toggling, opening a chat and row taps. Dialog and server results arrive on callbacks, so every
 * adapter change here is posted through ViewUtils.runOnUiThreadSafely.
 */
package de.weldetia.stashcat.chatlist;

import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.dialog.MuteChooserDialog;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat.model.MainListChat;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.request.conversation.FavoriteRequest;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Abstract superclass for Conversation-/Channel- Fragment
 */
public abstract class ChatListFragment<T extends ChangeableBaseModel<T>> extends BaseRecyclerFragment<T> {
    /**
     * The shared ChatManager instance; subclasses read their channel or conversation lists from
     * it.
     */
    protected ChatManager chatCache = ChatManager.INSTANCE;

    /**
     * Shows the mute chooser for a chat; when it returns a chat, that chat's row is re-rendered
     * with its last cached message.
     */
    protected void refreshChat(BaseChat chat) {
        MuteChooserDialog.showChooser(chat, (result) -> {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                SelectableListAdapter adapter = getAdapter();
                if (adapter != null) adapter.updateItem(toListItem(result));
            });
        }, getContext());
    }

    /**
     * Sends the favorite flag to the server and, on success, writes it into the cache and the
     * list.
     */
    protected void setFavoriteState(BaseChat chat, boolean favoriteState) {
        // -1 marks the id that does not apply. Which field gets the chat id depends on the model
        // type; any other type leaves both at -1.
        long channelID = -1, conversationID = -1;
        if (chat.getModelType() == EntityType.Channel) conversationID = chat.getId();
        else if (chat.getModelType() == EntityType.Conversation) channelID = chat.getId();

        FavoriteRequest request = new FavoriteRequest(conversationID,
                channelID, favoriteState);
        ApiClient.getInstance().getMessageApi().setFavorite(request, response -> {
            // Works on a copy from the cache so the stored chat only changes through updateChat;
            // if the chat has gone from the cache, dbChat is null and there is no row to update.
            BaseChat dbChat = ChatManager.INSTANCE.getChatCopy(chat.getId(), chat.getModelType());
            if (dbChat != null) {
                dbChat.setFavorite(favoriteState);
                ChatManager.INSTANCE.updateChat(dbChat);
            }

            // After the row is updated the list jumps to position 0; nothing changes in the UI
            // when the chat was no longer cached.
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                SelectableListAdapter adapter = getAdapter();
                if (adapter != null && dbChat != null) {
                    adapter.updateItem(toListItem(dbChat));
                    recyclerView.scrollToPosition(0);
                }

            });
        }, error -> ViewUtils.runOnUiThreadSafely(getActivity(), ()
                -> Toast.makeText(getContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show()));
    }

    /**
     * Handles a tap on a row: a visible chat is opened in the activity, otherwise a snackbar
     * reports the pending membership request.
     */
    @Override
    protected void onViewScrolled(View view, int btn, int pos) {
        MainListChat mainListChat = (MainListChat) getAdapter().getItem(pos);
        if (mainListChat != null) {
            BaseChat chat = mainListChat.getChat();
            if (chat.isVisible()) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) activity.showChat(chat);
            } else {
                // A duration of 0 is Snackbar.LENGTH_LONG.
                Snackbar.make(getActivity().findViewById(R.id.main), R.string.channel_pending_membership_request, 0).show();
            }
        }
    }

    protected void setViewVisible(boolean visible, View view) {
        // GONE, not INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setViewVisibleFor(boolean visible, BaseChat corrChat, View view) {
        setViewVisible(visible, view);
    }

    /**
     * Only the id and the given type are passed on; the activity does nothing when the fragment is
     * detached.
     */
    protected void openChat(BaseChat chat, EntityType type) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.openChat(chat.getId(), type);
        }
    }

    /**
     * Produces one row per chat in iteration order, each paired with the last message
     * MessageManager has cached for that id and type. An empty collection gives an empty list.
     */
    protected ArrayList<MainListChat> toListItems(Collection<? extends BaseChat> channels) {
        ArrayList<MainListChat> items = new ArrayList<>(channels.size());
        for (BaseChat channel : channels) {
            Message lastMessage = MessageManager.INSTANCE.getLastCachedMessage(channel.getId(), channel.getModelType());
            items.add(new MainListChat(channel, lastMessage));
        }
        return items;
    }

    /**
     * Single-chat form of toListItems, used for insert and update events.
     */
    protected MainListChat toListItem(BaseChat channel) {
        Message lastMessage = MessageManager.INSTANCE.getLastCachedMessage(channel.getId(), channel.getModelType());
        return new MainListChat(channel, lastMessage);
    }


}
