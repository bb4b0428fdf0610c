/*
 * Loads more notifications when the user scrolls to the end of the loaded list. On every scroll it
 * records the visible range in the fragment's fields. When the last item is visible, no load is
 * running, the list is not empty and the manager has not reached the end, it starts a load. The
 * fragment's loadingMore flag keeps it from asking for the same page twice.
 */
package de.weldetia.stashcat.chatlist;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.adapter.lists.NotificationAdapter;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.jalvirio.stashcat.stashlog.StashLogger;

class NotificationScrollListener extends RecyclerView.OnScrollListener
{
    final NotificationFragment fragment;
    final NotificationAdapter adapter;
    final LinearLayoutManager layoutManager;

    NotificationScrollListener(NotificationFragment fragment, NotificationAdapter adapter, LinearLayoutManager layoutManager)
    {
        this.fragment = fragment;
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState)
    {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        StashLogger.info(NotificationFragment.TAG, "onScrolled()");

        int count = adapter.getItemCount();

        fragment.firstVisible = layoutManager.findFirstVisibleItemPosition();
        fragment.lastVisible = layoutManager.findLastVisibleItemPosition();
        // The condition below equals lastVisible == count - 1. With items 10 to 19 visible,
        // visibleCount is 10, and with 20 items loaded 10 + 10 == 20 triggers a load. Position -1
        // for an empty list is excluded by count != 0.
        fragment.visibleCount = fragment.lastVisible - fragment.firstVisible + 1;

        // request the next page once the last loaded item becomes visible
        if (!fragment.loadingMore &&
                fragment.firstVisible + fragment.visibleCount == count &&
                count != 0 && !NotificationDataManager.END_REACHED)
        {
            fragment.loadingMore = true;
            StashLogger.info(NotificationFragment.TAG, "total count [ %d ] last index [ %d ], load more notifications!", count, fragment.lastVisible);
            NotificationDataManager.INSTANCE.loadMoreNotifications(new MoreNotificationsListener(this));
        }
    }
}
