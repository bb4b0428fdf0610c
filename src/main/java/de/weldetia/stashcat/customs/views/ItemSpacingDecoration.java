/*
 * Adds spacing above the first and below the last adapter item of a RecyclerView, swapping ends
 * when reverse is set.
 */
package de.weldetia.stashcat.customs.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int bottomSpacing;
    private int topSpacing;
    private boolean reverse;

    public ItemSpacingDecoration(int bottomSpacing, int topSpacing, boolean reverse) {
        this.bottomSpacing = bottomSpacing;
        this.topSpacing = topSpacing;
        this.reverse = reverse;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemCount = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        boolean isFirst = position ==  0;
        // Items with no adapter position (-1) get no spacing. E.g. 5 items with reverse false:
        // position 0 gets topSpacing and position 4 gets bottomSpacing; with reverse true,
        // position 0 gets bottomSpacing and position 4 gets topSpacing.
        boolean isLast = itemCount > 0 && position == itemCount - 1;

        outRect.set(0, (isFirst && !reverse) || (isLast && reverse) ? topSpacing : 0, 0,
                (isFirst && reverse) || (isLast && !reverse) ? bottomSpacing : 0);
    }
}
