package de.weldetia.stashcat.channel.details;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.adapter.lists.FileListAdapter;

/**
 * Switches the list's overlay between the member count and a hidden scroll button, depending on
 * the scroll position.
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
        if (this.fragment.adapter.getItemCount() <= 4 || this.fragment.layoutManager.J() <= 1) {
            this.fragment.showMemberCount();
        } else if (this.fragment.layoutManager.L() != ((FileListAdapter) this.fragment.adapter).getItems().size() - 1) {
            this.fragment.showMemberCount();
        } else {
            this.fragment.hideScrollButton();
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }
}
