/*
 * Caches the check mark, notification icon, title and container of a checkable list row in public
 * fields, so the adapter can set them on bind without repeated view lookups; it holds no state or
 * logic of its own.
 */
package de.weldetia.stashcat.c.d.selection;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;

/**
 * Viewholder für Checkbuttons in Listen
 */
public class CheckableViewHolder extends RecyclerView.ViewHolder {
    public ImageView checkedIcon;
    public ImageView notificationIcon;
    public TextView title;
    public LinearLayout llItem;

    public CheckableViewHolder(View view) {
        super(view);
        checkedIcon = view.findViewById(R.id.iv_checked);
        notificationIcon = view.findViewById(R.id.iv_notification);
        title = view.findViewById(R.id.tv_title);
        llItem = view.findViewById(R.id.ll_item);
    }
}
