/*
 * Shows the user's conversations as a list backed by a ConversationAdapter and kept in step with
 * the shared ChatManager cache. While a view exists, the fragment is registered on the
 * ChatManager, UserDataManager and MessageManager buses. Cache events become MainListChat rows
 * that are applied to the adapter on the UI thread. Each row's popup offers info, mute, favorite
 * and archive. Archiving calls the server directly, then removes the row and the cached chat. The
 * floating button, shown only when conversation creation is not FORBIDDEN, opens user selection.
 */
package de.weldetia.stashcat.chatlist;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.adapter.lists.AbstractChatAdapter;
import de.weldetia.stashcat.adapter.lists.ConversationAdapter;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.PermissionChecks;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat.model.MainListChat;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.request.conversation.ConversationIdRequest;

import java.util.ArrayList;

public class ConversationsFragment extends ChatListFragment<MainListChat> {

    /**
     * Log tag passed to StashLogger by this fragment.
     */
    public final static String TAG4 = "ConversationsFragment";

    /**
     * Unregisters from the same three buses joined in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatManager.getEventBus().unregister(this);
        UserDataManager.getEventBus().unregister(this);
        MessageManager.getEventBus().unregister(this);
    }

    /**
     * Registration comes before the view is built, so handlers must cope with a null adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ChatManager.getEventBus().register(this);
        UserDataManager.getEventBus().register(this);
        MessageManager.getEventBus().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Seeds the list from the cache. The progress indicator is shown only when the cache is empty
     * and a conversation update is running.
     */
    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);

        ArrayList<Conversation> conversations = chatCache.getConversationsArray();
        SelectableListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.updateData(toListItems(conversations));
            if (conversations.size() == 0 && chatCache.isUpdatingConversations()) {
                showProgress(true);
            }
        }
    }

    /**
     * Null until initViews has installed the ConversationAdapter.
     */
    @Override
    protected ConversationAdapter getAdapter() {
        if (recyclerView != null) {
            return (ConversationAdapter) recyclerView.getAdapter();
        }

        return null;
    }

    /**
     * Re-syncs rows from the cache each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        SelectableListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.updateItems(toListItems(ChatManager.INSTANCE.getConversationsArray()));
        }
    }


    @Override
    protected void initViews(View view) {
        super.initViews(view);
        final ConversationAdapter adapter = new ConversationAdapter(viewHolderClicks);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the floating button entirely when conversation creation is FORBIDDEN.
     */
    @Override
    protected boolean showsFab() {
        return PermissionChecks.canCreateConversation() != PermissionChecks.Result.FORBIDDEN;
    }

    /**
     * Checks the permission again on click and shows the denial message if it is now FORBIDDEN.
     */
    @Override
    void onFabClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            if (PermissionChecks.canCreateConversation() != PermissionChecks.Result.FORBIDDEN) {
                activity.showUserSelection();
            } else {
                PermissionChecks.showPermissionDenied(activity);
            }
        }
    }

    /**
     * Opens the per-row popup with a highlight that is cleared on dismiss; all four entries are
     * always offered.
     */
    @Override
    protected void onItemAction(View view, int btn, int pos) {
        ConversationAdapter adapter = getAdapter();
        if (adapter == null) return;

        MainListChat mainListChat = adapter.getItem(pos);
        if (getActivity() != null && mainListChat != null) {
            adapter.select(mainListChat);
            adapter.notifyItemChanged(pos);
            BaseChat chat = mainListChat.getChat();

            PopupMenu popup = new PopupMenu(getActivity(), view, Gravity.END);
            boolean is_muted = chat.isMuted();
            boolean is_favorite = chat.isFavorite();

            popup.getMenu().add(0, 1, 0, getString(R.string.title_info));
            // The label follows the current mute state; id 10 opens the mute chooser either way.
            popup.getMenu().add(0, 10, 0, getString(is_muted ? R.string.nav_item_mute_on : R.string.nav_item_mute_off));
            popup.getMenu().add(0, 11, 0, getString(is_favorite ? R.string.nav_item_remove_set_favorite : R.string.nav_item_set_favorite));
            popup.getMenu().add(0, 255, 0, getString(R.string.nav_item_archive));
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case 1:
                        openChat(chat, EntityType.Conversation);
                        break;
                    case 10:
                        refreshChat(chat);
                        break;
                    case 11:
                        setFavoriteState(chat, !chat.isFavorite());
                        break;
                    case 255:
                        // The cast relies on this adapter holding conversations; the row view is
                        // passed so its own progress bar can be shown.
                        leaveConversation((Conversation) chat, view);
                        break;
                }
                return false;
            });
            popup.setOnDismissListener(menu -> {
                adapter.deselect(mainListChat);
                adapter.notifyItemChanged(pos);
            });
            popup.show();
        }

    }

    /**
     * Archives a conversation on the server, showing the row's progress bar until the call
     * answers.
     */
    private void leaveConversation(Conversation conversation, View view) {
        View progressBar = view.findViewById(R.id.progressBar);
        setViewVisibleFor(true, conversation, progressBar);
        ConversationIdRequest request = new ConversationIdRequest(conversation.getId());
        // On success the row is hidden and removed on the UI thread, and the chat is removed from
        // the cache on the callback thread.
        ApiClient.getInstance().getMessageApi().archiveConversation(request, (response) -> {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                setViewVisibleFor(false, conversation, progressBar);
                // The row is found through a key holding the conversation and no last message.
                getAdapter().removeItem(new MainListChat(conversation, null));
            });
            chatCache.removeChat(conversation);
        }, error -> {
            ComponentUtils.handleApiError(error);
            // The error callback posts the view update to the UI thread, like the success path.
            ViewUtils.runOnUiThreadSafely(getActivity(),
                    () -> setViewVisibleFor(false, conversation, progressBar));
        });
    }

    @Override
    protected void onSearchQueryChanged(String query) {
        SelectableListAdapter adapter = getAdapter();
        if (adapter != null) adapter.filter(query);
    }

    /**
     * Applies a batch of added, changed and removed conversations after collapsing the search
     * view. Scroll position is kept at the top if the list was already there.
     */
    @Subscribe
    public void updated(ChatManager.ConversationsUpdatedEventChanges event) {
        showProgress(false);
        Runnable op = () -> {
            if (searchView != null) searchView.setIconified(true);

            SelectableListAdapter adapter = getAdapter();
            if (!isSearchReady() || adapter == null) return;
            boolean isAtTop = isAtTop();

            adapter.applyChanges(
                    toListItems(event.getAddedChats()),
                    toListItems(event.getChangedChats()),
                    toListItems(event.getRemovedChats()));
            if (isAtTop) recyclerView.scrollToPosition(0);
        };
        ViewUtils.runOnUiThreadSafely(getActivity(), op);
    }

    /**
     * Adds one inserted conversation; a null adapter or unready search skips it.
     */
    @Subscribe
    public void inserted(ChatManager.ConversationInsertedEvent event) {
        Runnable op = () -> {
            SelectableListAdapter adapter = getAdapter();
            if (!isSearchReady() || adapter == null)
                return;
            boolean isAtTop = isAtTop();
            adapter.addItem(toListItem(event.getChat()));
            if (isAtTop) recyclerView.scrollToPosition(0);
        };
        ViewUtils.runOnUiThreadSafely(getActivity(), op);
    }

    /**
     * Removes a conversation row using the single-argument MainListChat key.
     */
    @Subscribe
    public void removed(ChatManager.ConversationRemovedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            SelectableListAdapter adapter = getAdapter();
            if (isSearchReady() && adapter != null) {
                adapter.removeItem(new MainListChat(event.getChat()));
            }
        });
    }

    /**
     * Re-renders one changed conversation with its current last cached message.
     */
    @Subscribe
    public void update(ChatManager.ConversationUpdatedEvent event) {
        Runnable op = () -> {
            SelectableListAdapter adapter = getAdapter();
            if (!isSearchReady() || adapter == null) return;
            boolean isAtTop = isAtTop();

            adapter.updateItem(toListItem(event.getChat()));
            if (isAtTop) recyclerView.scrollToPosition(0);
        };
        ViewUtils.runOnUiThreadSafely(getActivity(), op);
    }

    /**
     * Empties the list when the cache drops all conversations.
     */
    @Subscribe
    public void cleared(ChatManager.ConversationsClearedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.clearAll();
            }
        });
    }

    /**
     * A complete update stops the swipe spinner. A partial one only flashes the refresh colour and
     * leaves refreshing on. Either way the initial progress indicator is hidden.
     */
    @Subscribe
    public void onUpdateEnded(ChatManager.ConversationsUpdatedEvent event) {
        if (event.isComplete()) {
            setRefreshing(false);
        } else {
            flashRefreshColor();
        }
        showProgress(false);
    }

    /**
     * Lets the adapter refresh the preview line of the affected row.
     */
    @Subscribe
    public void onLastMessageChanged(MessageManager.LastMessageChangedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            AbstractChatAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.onLastMessageChanged(event);
            }
        });
    }

    /**
     * Swipe-to-refresh asks the cache to reload conversations; onUpdateEnded stops the spinner.
     */
    @Override
    public void onRefresh() {
        StashLogger.debug(TAG4, "onRefresh swipe");
        chatCache.updateConversations(false);
    }

    /**
     * Rebuilds all rows so they pick up last messages that have just been loaded into the cache.
     */
    @Subscribe
    public void onMessagesLoaded(MessageManager.MessagesLoadedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.updateData(toListItems(chatCache.getConversationsArray()));
            }
        });
    }

}
