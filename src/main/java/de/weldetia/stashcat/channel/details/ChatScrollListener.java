/*
 * Couples the chat list's scrolling to the fragment. Each scroll-state change asks the host to
 * load older messages, and each scroll step refreshes the date chip and the scroll button.
 */
package de.weldetia.stashcat.channel.details;

import androidx.recyclerview.widget.RecyclerView;

class ChatScrollListener extends RecyclerView.OnScrollListener {

    final ChatFragment host;

    ChatScrollListener(ChatFragment host) {
        this.host = host;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // This runs on every state change (dragging, settling, idle), so loadOlderMessages is
        // called often.
        host.loadOlderMessages();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Runs on every scroll step, so both updates are repeated many times per fling.
        host.updateDateChip();

        host.updateScrollButton();

    }
}
