/*
 * Reacts to selection in the share screen's conversation and channel lists. On every change it
 * refreshes the receivers summary. When a selection starts it slides the receivers bar in and
 * shows the FAB, and once neither list has anything selected it hides them again. During these
 * animations both lists' selectionMode is true, so handleItemClick ignores button taps until the
 * bar settles.
 */
package de.weldetia.stashcat.bundle.extras;

import android.view.View;

import de.weldetia.stashcat.adapters.chat.ChannelAdapter;
import de.weldetia.stashcat.adapters.chat.ConversationAdapter;

class ChatSelectListener implements ShareFragment.OnItemSelectListener {

    final ShareFragment fragment;

    ChatSelectListener(ShareFragment shareFragment) {
        fragment = shareFragment;
    }

    @Override
    public void onSelectionChanged() {
        // The summary text is rebuilt from the fragment on each change, not updated step by step.
        fragment.setReceiversText(fragment.getReceiversSummary());
    }

    @Override
    public void onSelectionCleared() {
        ConversationAdapter conversationAdapter = fragment.conversationsSelection.getAdapter();
        ChannelAdapter channelAdapter = fragment.channelsSelection.getAdapter();
        // Hide the receivers bar once nothing is selected in either list
        if (conversationAdapter.getSelectedIds().isEmpty() && channelAdapter.getSelectedIds().isEmpty()) {
            fragment.conversationsSelection.setSelectionMode(true);
            fragment.channelsSelection.setSelectionMode(true);
            // After the FAB has hidden, FabHideListener slides the bar out and turns selectionMode
            // back off.
            fragment.fab.hide(new FabHideListener(this));
        }
    }

    @Override
    public void onSelectionStarted() {

        // A visible FAB means the bar is already shown, so a later start inside the same selection
        // does nothing.
        if (!fragment.fab.isShown()) {
            fragment.conversationsSelection.setSelectionMode(true);
            fragment.channelsSelection.setSelectionMode(true);
            fragment.receiversView.setVisibility(View.VISIBLE);

            // Moves the bar to translationY 0 at full opacity over 200 ms. The FAB appears and
            // taps are re-enabled only when the animation ends.
            fragment.receiversView.animate().setDuration(200).translationY(0).alpha(1.0f).withEndAction(() -> {
                fragment.fab.show();
                fragment.conversationsSelection.setSelectionMode(false);
                fragment.channelsSelection.setSelectionMode(false);
            }).start();
        }
    }
}
