/*
 * Shows the user's channels as a list backed by a ChannelAdapter and keeps it in step with the
 * shared ChatManager cache. The fragment registers on the ChatManager and MessageManager event
 * buses when its view is created and unregisters when the view is destroyed. Each cache event is
 * turned into MainListChat rows, each a chat paired with its last cached message. These rows are
 * applied to the adapter on the UI thread through ViewUtils.runOnUiThreadSafely. Row actions open
 * a popup whose entries depend on whether the channel is visible or has a pending membership
 * request. The floating button offers creating or joining a channel.
 */
package de.weldetia.stashcat.chatlist;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.adapter.lists.AbstractChatAdapter;
import de.weldetia.stashcat.adapter.lists.ChannelAdapter;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.dialog.MembershipDialogs;
import de.weldetia.stashcat.files.PermissionChecks;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.model.MainListChat;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.ArrayList;
import java.util.TreeMap;

public class ChannelsFragment extends ChatListFragment<MainListChat> {

    /**
     * Log tag passed to StashLogger by this fragment.
     */
    public final static String TAG3 = "ChannelsFragment";

    /**
     * Undoes the registration made in onCreateView; without it the buses would keep delivering
     * events to a fragment whose view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ChatManager.getEventBus().unregister(this);
        MessageManager.getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration happens before the view is built, so handlers can fire while recyclerView
        // is still null; they go through getAdapter(), which returns null in that case.
        ChatManager.getEventBus().register(this);
        MessageManager.getEventBus().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Seeds the adapter with whatever channels the cache already holds. If that is nothing and a
     * channel update is running, the progress indicator stays on until updated or onUpdateEnded
     * turns it off.
     */
    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        ArrayList<Channel> channels = chatCache.getChannelsArray();
        getAdapter().updateData(toListItems(channels));

        if (channels.size() == 0 && chatCache.isUpdatingChannels()) {
            showProgress(true);
        }
    }

    /**
     * Re-syncs rows from the cache on every resume with updateItems; the adapter is null if the
     * view was never initialised.
     */
    @Override
    public void onResume() {
        super.onResume();
        SelectableListAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.updateItems(toListItems(ChatManager.INSTANCE.getChannelsArray()));
        }
    }

    /**
     * Returns null until initViews has run; the cast holds because initViews installs a
     * ChannelAdapter.
     */
    @Override
    protected ChannelAdapter getAdapter() {
        if (recyclerView != null) {
            return (ChannelAdapter) recyclerView.getAdapter();
        }

        return null;
    }

    /**
     * The adapter receives viewHolderClicks, which carries row taps back to the fragment.
     */
    @Override
    protected void initViews(View view) {
        super.initViews(view);
        final ChannelAdapter adapter = new ChannelAdapter(viewHolderClicks);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the chooser for the floating button.
     */
    @Override
    void onFabClick(View view) {
        // The TreeMap orders entries by key, so when both are present, "new channel" (key 0) is
        // listed above "join channel" (key 1). Creating is offered only when the permission check
        // is not FORBIDDEN.
        TreeMap<Integer, String> menu = new TreeMap<>();
        menu.put(1, getString(R.string.bn_join_channel));
        if (PermissionChecks.canCreateChannel() != PermissionChecks.Result.FORBIDDEN) {
            menu.put(0, getString(R.string.bn_new_channel));
        }

        de.weldetia.stashcat.dialog.ListDialog chooser = de.weldetia.stashcat.dialog.ListDialog.newInstance(null, menu);
        chooser.setItemClickListener((view1, pos) -> {
            MainActivity activity = (MainActivity) getActivity();
            if (activity == null) return;

            switch (pos) {
                case 0:
                    // The permission is checked again at click time; a FORBIDDEN result shows the
                    // denial message instead of the create screen.
                    if (PermissionChecks.canCreateChannel() != PermissionChecks.Result.FORBIDDEN) {
                        activity.showCreateChannel();
                    } else {
                        PermissionChecks.showPermissionDenied(activity);
                    }
                    break;
                case 1:
                    // Joining a channel goes through the activity's showMenu().
                    activity.showMenu();
                    break;
            }
        });

        FragmentManager fragmentManager = getFragmentManager();
        // Without an attached FragmentManager the chooser is simply not shown.
        if(fragmentManager != null) chooser.show(fragmentManager, "Chooser");
    }

    /**
     * Opens the per-row popup. The row is highlighted while the popup is open and un-highlighted
     * on dismiss.
     */
    @Override
    protected void onItemAction(View view, int btn, int pos) {
        ChannelAdapter adapter = getAdapter();
        if (adapter == null) return;

        MainListChat mainListChat = adapter.getItem(pos);
        FragmentActivity activity = getActivity();
        if (mainListChat != null && activity != null) {
            // select plus notifyItemChanged redraws just this row in its selected state.
            adapter.select(mainListChat);
            adapter.notifyItemChanged(pos);
            // The cast relies on this adapter holding only channel chats.
            Channel channel = (Channel) mainListChat.getChat();

            PopupMenu popup = new PopupMenu(getActivity(), view, Gravity.END);

            boolean is_muted = channel.isMuted();
            boolean is_favorite = channel.isFavorite();

            // A visible channel gets info, mute, favorite and leave. An invisible one with a
            // pending request gets only "revoke request". Any other channel gets an empty menu.
            if (channel.isVisible()) {
                popup.getMenu().add(0, 1, 0, getString(R.string.title_info));
                // The label reflects the current mute state, so the same id 10 serves as both mute
                // and unmute.
                popup.getMenu().add(0, 10, 0, getString(is_muted ? R.string.nav_item_mute_on : R.string.nav_item_mute_off));
                popup.getMenu().add(0, 11, 0, getString(is_favorite ? R.string.nav_item_remove_set_favorite : R.string.nav_item_set_favorite));
                popup.getMenu().add(0, 0xFF, 0, R.string.nav_item_leave);
            } else if (channel.isRequestPending()) {
                popup.getMenu().add(0, 0x100, 0, R.string.nav_item_revoke_membership_request);
            }

            popup.setOnMenuItemClickListener(item -> {
                // Ids match those added above. Id 10 opens the mute chooser through refreshChat,
                // and id 11 flips the favorite flag from its current value.
                switch (item.getItemId()) {
                    case 1:
                        openChat(channel, EntityType.Channel);
                        break;
                    case 10:
                        refreshChat(channel);
                        break;
                    case 11:
                        setFavoriteState(channel, !channel.isFavorite());
                        break;
                    case 0xFF:
                        leaveChannel(channel);
                        break;
                    case 0x100:
                        revokeMembershipRequest(channel);
                        break;
                    default: break;
                }
                return false;
            });
            popup.show();
            // However the popup ends, by item click or outside tap, the row highlight set above is
            // cleared.
            popup.setOnDismissListener(menu -> {
                adapter.deselect(mainListChat);
                adapter.notifyItemChanged(pos);
            });
        }
    }

    /**
     * The dialog's result is ignored, so this method does not touch the list itself.
     */
    private void leaveChannel(Channel channel) {
        MembershipDialogs.showLeaveChannelDialog(getContext(), channel.getId(), result -> {
            // Do nothing
        });
    }

    private void revokeMembershipRequest(Channel channel) {
        MembershipDialogs.showRevokeMembershipDialog(getContext(), channel.getId(), result -> {
            // We do nothing in here
        });
    }

    /**
     * Filtering is delegated to the adapter; nothing happens before the view exists.
     */
    @Override
    protected void onSearchQueryChanged(String query) {
        SelectableListAdapter adapter = getAdapter();
        if (adapter != null) adapter.filter(query);
    }

    /**
     * Swipe-to-refresh asks the cache to reload channels. The spinner is stopped later in
     * onUpdateEnded, not here.
     */
    @Override
    public void onRefresh() {
        StashLogger.debug(TAG3, "onRefresh swiped");
        chatCache.updateChannels(false);
    }

    /**
     * Applies a batch of added, changed and removed channels. The search view is collapsed first,
     * and nothing is applied while isSearchReady() is false.
     */
    @Subscribe
    public void updated(ChatManager.ChannelsUpdatedEventChanges event) {
        showProgress(false);
        Runnable op = () -> {
            if (searchView != null) searchView.setIconified(true);
            if (!isSearchReady()) return;
            // Captured before the change so that if the user was at the top, new rows inserted
            // above stay in view.
            boolean isAtTop = isAtTop();

            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.applyChanges(toListItems(event.getAddedChats()),
                        toListItems(event.getChangedChats()),
                        toListItems(event.getRemovedChats())
                );
                if (isAtTop) recyclerView.scrollToPosition(0);
            }
        };
        ViewUtils.runOnUiThreadSafely(getActivity(), op);
    }

    /**
     * Adds one inserted channel and keeps the list pinned to the top if it was there.
     */
    @Subscribe
    public void inserted(ChatManager.ChannelInsertedEvent event) {
        Runnable op = () -> {
            if (!isSearchReady()) return;
            boolean isAtTop = isAtTop();

            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.addItem(toListItem(event.getChat()));
                if (isAtTop) recyclerView.scrollToPosition(0);
            }
        };
        ViewUtils.runOnUiThreadSafely(getActivity(), op);
    }

    /**
     * Removes one channel row, matched through a key built from the event's chat.
     */
    @Subscribe
    public void removed(ChatManager.ChannelRemovedEvent event) {
        // The MainListChat here is a lookup key with no last message.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            if (!isSearchReady()) return;
            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.removeItem(new MainListChat(event.getChat(), null));
            }
        });
    }

    /**
     * Re-renders one changed channel, re-reading its last cached message through toListItem.
     */
    @Subscribe
    public void update(ChatManager.ChannelUpdatedEvent event) {
        Runnable op = () -> {
            if (!isSearchReady()) return;
            boolean isAtTop = isAtTop();

            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.updateItem(toListItem(event.getChat()));
                if (isAtTop) recyclerView.scrollToPosition(0);
            }
        };
        ViewUtils.runOnUiThreadSafely(getActivity(), op);
    }

    /**
     * Empties the list when the cache drops all channels; unlike the other handlers this one
     * ignores isSearchReady().
     */
    @Subscribe
    public void cleared(ChatManager.ChannelsClearedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                adapter.clearAll();
            }
        });
    }

    /**
     * Ends both the swipe spinner and the initial progress indicator once a channel update
     * finishes.
     */
    @Subscribe
    public void onUpdateEnded(ChatManager.ChannelsUpdatedEvent event) {
        setRefreshing(false);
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
     * Rebuilds the whole list, because toListItems attaches each chat's last cached message at
     * conversion time and newly loaded messages would otherwise not show.
     */
    @Subscribe
    public void onMessagesLoaded(MessageManager.MessagesLoadedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            SelectableListAdapter adapter = getAdapter();
            if (adapter != null) {
                // updateData replaces the adapter contents rather than merging them.
                adapter.updateData(toListItems(chatCache.getChannelsArray()));
            }
        });
    }
}
