/*
 * Runs the second half of hiding the share screen's receivers bar, which starts once the FAB has
 * finished hiding.
 */
package de.weldetia.stashcat.bundle.extras;

import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

class FabHideListener extends FloatingActionButton.OnVisibilityChangedListener {

    final ChatSelectListener selectListener;

    FabHideListener(ChatSelectListener chatSelectListener) {
        selectListener = chatSelectListener;
    }

    @Override
    public void onHidden(FloatingActionButton fab) {
        super.onHidden(fab);
        // Slides the bar down by its own height and fades it to transparent over 200 ms. At the
        // end the bar is removed from the layout and both lists accept taps again, undoing the
        // selectionMode set in onSelectionCleared.
        selectListener.fragment.receiversView.animate().setDuration(200).translationY(selectListener.fragment.receiversView.getHeight()).alpha(0.0f).withEndAction(() -> {
            selectListener.fragment.receiversView.setVisibility(View.GONE);
            selectListener.fragment.conversationsSelection.setSelectionMode(false);
            selectListener.fragment.channelsSelection.setSelectionMode(false);
        }).start();
    }
}
