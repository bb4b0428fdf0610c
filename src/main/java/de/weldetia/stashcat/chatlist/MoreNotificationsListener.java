/*
 * Handles the result of a request for more notifications and updates the shared paging state kept
 * in NotificationDataManager's static fields. A result with items moves the next offset 20 past
 * the requested one; an empty result marks the end and removes the trailing load-more row. The
 * failure callback only clears the fragment's loadingMore flag, so the offset stays unchanged and
 * the same range is asked for again.
 */
package de.weldetia.stashcat.chatlist;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.adapter.lists.NotificationAdapter;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.model.enums.MessageType;
import de.weldetia.stashcat_api.model.notfication.Notification;
import de.jalvirio.stashcat.stashlog.StashLogger;

class MoreNotificationsListener implements NotificationFragment.OnMoreNotificationsLoadedListener {
    final NotificationScrollListener holder;

    MoreNotificationsListener(NotificationScrollListener holder) {
        this.holder = holder;
    }

    @Override
    public void onRangeLoaded(int notificationCount, int offset) {
        FragmentActivity activity = holder.fragment.getActivity();
        final NotificationAdapter adapter = holder.adapter;
        // Adapter changes must happen on the UI thread, so all state updates run inside this
        // runnable.
        ViewUtils.runOnUiThreadSafely(activity, () -> {
            if (notificationCount > 0) {
                // A request at offset 40 that returns items sets the next offset to 60.
                NotificationDataManager.LOAD_MORE_OFFSET = offset + 20;
                NotificationDataManager.END_REACHED = false;
            } else {
                // nothing more to load: drop the trailing "load more" placeholder
                NotificationDataManager.END_REACHED = true;
                // Only the last row is checked, since that is the only place the load-more
                // placeholder is removed from.
                Notification n = adapter.getItem(adapter.getItemCount() - 1);
                if (n != null && n.getType() == MessageType.PLACEHOLDER_LOAD_MORE) {
                    adapter.removeItem(n);
                }
            }

            // Cleared last, after the offset and end flags are set, so the next scroll that
            // triggers a load sees the updated state.
            holder.fragment.loadingMore = false;
        });
        StashLogger.info(NotificationFragment.TAG, "Finished loading more notifications. Offset was [ %d ], increasing to [ %d ]", offset, NotificationDataManager.LOAD_MORE_OFFSET);
    }

    @Override
    public void onLoaded(int offset) {
        holder.fragment.loadingMore = false;
        // The offset is not advanced, so the next attempt requests the same range.
        StashLogger.info(NotificationFragment.TAG, "Error loading more notifications. Offset was [ %d ], stays at [ %d ]", offset, NotificationDataManager.LOAD_MORE_OFFSET);
    }
}
