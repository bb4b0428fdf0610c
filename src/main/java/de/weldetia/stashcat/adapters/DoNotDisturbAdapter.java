/*
 * Lists do-not-disturb time spans, each with an on/off switch and start time, end time and days
 * text, and highlights at most one selected row. The adapter keeps the caller's list object
 * itself, and setItemActive, removeItem and setSelectedPosition change it and notify the matching
 * rows. Row callbacks look up the item's index with indexOf when they fire, not when the row was
 * bound, so the index they report follows removals made in between.
 */
package de.weldetia.stashcat.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.model.DoNotDisturb;
import de.weldetia.stashcat.files.DateUtils;

import java.util.ArrayList;

public class DoNotDisturbAdapter extends RecyclerView.Adapter<DoNotDisturbAdapter.ViewHolder>
{

    private Context context;
    /**
     * The caller's list, held without copying; changes made outside this adapter need their own
     * notify call.
     */
    private ArrayList<DoNotDisturb> items;
    private OnHandleListener handleListener;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public DoNotDisturbAdapter( Context context , ArrayList<DoNotDisturb> items , OnHandleListener handleListener )
    {
        this.items = items;
        this.context = context;
        this.handleListener = handleListener;
    }

    @Override
    public DoNotDisturbAdapter.ViewHolder onCreateViewHolder( ViewGroup parent , int viewType )
    {
        View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.row_dnd , parent , false );
        return new DoNotDisturbAdapter.ViewHolder( view );
    }

    @Override
    public void onBindViewHolder( ViewHolder holder , int position )
    {

        // Captured by the listeners below, which tie each callback to this item rather than to the
        // holder's later position.
        final DoNotDisturb timeSpan = items.get( position );

        // setChecked runs before the new listener is attached, so the listener left over from
        // the previous bind of this recycled holder is cleared first.
        holder.activeSwitch.setOnCheckedChangeListener( null );
        holder.activeSwitch.setChecked( timeSpan.isActive() );
        holder.fromDateText.setText( DateUtils.formatTimeOnly( context , timeSpan.getStart().getTime() ) );
        holder.toDateText.setText( DateUtils.formatTimeOnly( context , timeSpan.getEnd().getTime() ) );
        holder.applyDaysText.setText( timeSpan.describeDays( context ) );

        // The selected row gets a fixed colour; the others get the theme's
        // selectableItemBackground, resolved through the attribute so that recycled rows lose an
        // earlier highlight.
        if ( selectedPosition == position )
        {
            holder.itemLayout.setBackgroundColor( context.getResources().getColor( R.color.selectable_background ) );
            holder.itemLayout.setSelected( true );
        }
        else
        {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute( R.attr.selectableItemBackground , outValue , true );
            holder.itemLayout.setBackgroundResource( outValue.resourceId );
            holder.itemLayout.setSelected( false );
        }

        holder.itemLayout.setOnClickListener( view -> {

            if ( handleListener != null )
            {
                // indexOf compares with equals and returns -1 if the item is no longer in the
                // list.
                int index = items.indexOf( timeSpan );
                handleListener.onItemClick( index , timeSpan );
            }

        } );

        holder.itemLayout.setOnLongClickListener( view -> {

            if ( handleListener != null )
            {
                int index = items.indexOf( timeSpan );
                handleListener.onItemLongClick( index , timeSpan );
                // Returning true consumes the long click; without a listener, false lets the
                // default handling run.
                return true;
            }

            return false;
        } );

        // Attached after setChecked above, so it reports only toggles that happen after this bind,
        // such as a user tap.
        holder.activeSwitch.setOnCheckedChangeListener( ( compoundButton , checked ) -> {

            if ( handleListener != null )
            {
                int index = items.indexOf( timeSpan );
                handleListener.onItemActiveChanged( index , checked );
            }

        } );

    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public void setItemActive( int position , boolean active )
    {
        // Changes the model first, so the rebind sets the switch to the new state while the old
        // listener is cleared.
        items.get( position ).setActive( active );
        notifyItemChanged( position );
    }

    public void removeItem( int position )
    {
        items.remove( position );
        notifyItemRemoved( position );
        // Rebinds every row from the removed position to the end, since their positions have
        // shifted by one.
        notifyItemRangeChanged( position , items.size() );
    }

    /**
     * Both the old and the new row are rebound so only one row shows the selection. An old value
     * of -1 is passed to notifyItemChanged as is.
     */
    public void setSelectedPosition( int selectedPosition )
    {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged( oldPosition );
        notifyItemChanged( selectedPosition );
    }

    /**
     * Caches the row's views once per inflated row so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView toDateText;
        TextView fromDateText;
        TextView applyDaysText;
        SwitchCompat activeSwitch;
        public LinearLayout itemLayout;


        public ViewHolder( View view )
        {
            super( view );
            itemLayout = view.findViewById( R.id.ll_item );
            applyDaysText = view.findViewById( R.id.tv_apply_days );
            toDateText = view.findViewById( R.id.tv_to_date );
            fromDateText = view.findViewById( R.id.tv_from_date );
            activeSwitch = view.findViewById( R.id.switch_active );
        }
    }

    /**
     * Positions passed in are the current indexOf result for the item, which may be -1.
     */
    public interface OnHandleListener
    {
        void onItemClick( int position , DoNotDisturb timeSpan );

        void onItemActiveChanged( int position , boolean active );

        void onItemLongClick( int position , DoNotDisturb timeSpan );
    }
}
