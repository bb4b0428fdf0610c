/*
 * Linear layout manager for RecyclerView that catches IndexOutOfBoundsException thrown while
 * laying out children and logs it instead of letting it crash the app. It also reports no support
 * for predictive item animations.
 */
package de.weldetia.stashcat.customs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * RecyclerView Layoutmanager, catches IndexOutOfBoundsExceptions while laying out children
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // If the superclass throws, the rest of that layout pass is skipped and only a log line
        // remains; any other exception type still propagates.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            StashLogger.error("probe", "meet a IOOBE in RecyclerView");
        }
    }

    /**
     * Returns false for supportsPredictiveItemAnimations(), overriding the superclass behaviour.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
