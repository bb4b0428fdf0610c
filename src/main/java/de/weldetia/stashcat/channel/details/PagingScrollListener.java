package de.weldetia.stashcat.channel.details;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.adapter.lists.FileListAdapter;

/**
 * Shows the list's floating button while scrolling and hides it once the last item is reached.
 */
class PagingScrollListener extends RecyclerView.OnScrollListener {

    final ChatFilesFragment fragment;

    PagingScrollListener(ChatFilesFragment chatFilesFragment) {
        this.fragment = chatFilesFragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only a list scrolled down to its last item counts as the end
        if (this.fragment.adapter.getItemCount() <= 4 || this.fragment.layoutManager.findFirstCompletelyVisibleItemPosition() <= 1) {
            this.fragment.showScrollButton();
        } else if (this.fragment.layoutManager.findLastCompletelyVisibleItemPosition() != ((FileListAdapter) this.fragment.adapter).getItems().size() - 1) {
            this.fragment.showScrollButton();
        } else {
            this.fragment.hideScrollButton();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
