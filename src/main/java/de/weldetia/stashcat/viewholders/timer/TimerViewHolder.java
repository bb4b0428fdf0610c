/*
 * Caches the time label, check icon and container of a timer row when the holder is created, so
 * the adapter can fill and wire them through the getters on each bind without repeated view
 * lookups.
 */
package de.weldetia.stashcat.viewholders.timer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;

public class TimerViewHolder extends RecyclerView.ViewHolder {
    private TextView timeText;
    private ImageView checkedIcon;
    private LinearLayout timerContainer;

    /**
     * Each lookup yields null if the inflated layout lacks that id, and its getter then returns
     * null.
     */
    public TimerViewHolder(View itemView) {
        super(itemView);
        timeText = itemView.findViewById(R.id.tv_time);
        checkedIcon = itemView.findViewById(R.id.iv_checked);
        timerContainer = itemView.findViewById(R.id.ll_timer);
    }

    public TextView getTimeText() {
        return timeText;
    }

    public ImageView getCheckedIcon() {
        return checkedIcon;
    }

    public LinearLayout getTimerContainer() {
        return timerContainer;
    }
}
