/*
 * RecyclerView divider decoration that leaves out the divider, or reserves a spacer instead, below
 * the last item and below selected items. The drawable held by the base class is shared state.
 * getItemOffsets switches it per child, so each call first resets it to the divider.
 */
package de.weldetia.stashcat.other;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectionAwareAdapter;

public class ListDividerDecoration extends DividerItemDecoration
{
    /**
     * When true, the last item keeps its divider; selected items still lose theirs.
     */
    private boolean drawAllDividers;
    private Drawable spacerDrawable;
    private Drawable dividerDrawable;

    public ListDividerDecoration(Context context, boolean takeParams)
    {
        super( context, VERTICAL );
        spacerDrawable = null;
        dividerDrawable = null;
        // This constructor never loads the spacer, so last and selected items get an empty offset.
        // Its takeParams sets drawAllDividers.
        loadDrawables( context, false );

        drawAllDividers = takeParams;
    }

    public ListDividerDecoration(Context context, boolean drawAllDividers, boolean takeParams)
    {
        super( context, VERTICAL );
        spacerDrawable = null;
        dividerDrawable = null;
        // Here takeParams decides whether the spacer is loaded.
        loadDrawables( context, takeParams );

        this.drawAllDividers = drawAllDividers;
    }

    private void loadDrawables(Context context, boolean useExtended )
    {
        Drawable dividerDrawable1 = AppCompatResources.getDrawable( context, R.drawable.list_divider_default );
        if ( dividerDrawable1 != null )
        {
            dividerDrawable = dividerDrawable1;
            setDrawable( dividerDrawable1 );
        }

        if( useExtended )
        {
            Drawable spacerDrawable1 = AppCompatResources.getDrawable(context, R.drawable.spacer);
            if (dividerDrawable1 != null) {
                spacerDrawable = spacerDrawable1;
            }
        }
    }

    @Override
    public void getItemOffsets(final Rect outRect,
                                 final View view,
                                 final RecyclerView parent,
                                 final RecyclerView.State state)
    {
        // switch back to the divider, a previous call may have set the spacer
        setDrawable( dividerDrawable );

        // check if the divider/decorator should be drawn
        int pos = parent.getChildAdapterPosition( view );
        // Example: with 5 items and drawAllDividers false, position 4 counts as last. With
        // drawAllDividers true, no position counts as last at this step.
        boolean isLastEntry = !drawAllDividers && pos == parent.getAdapter().getItemCount() - 1;
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A selected row is treated like the last row, so no divider is placed under it.
        if ( !isLastEntry && adapter instanceof SelectionAwareAdapter )
        {
            isLastEntry = ( (SelectionAwareAdapter) adapter ).isPositionSelected( pos );
        }


        // last entry or selected position: no divider
        if ( isLastEntry )
        {
            // ...use the spacer if there is one,
            if ( spacerDrawable != null ) {
                setDrawable(spacerDrawable);
                // The base class sizes the bottom offset from the current drawable's intrinsic
                // height, so this reserves the spacer's height instead of the divider's.
                super.getItemOffsets(outRect, view, parent, state);
            }
            // ...or set an empty rect
            else {
                // Empty rect: no space is reserved below the item.
                outRect.setEmpty();
            }
        }
        else
        {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
