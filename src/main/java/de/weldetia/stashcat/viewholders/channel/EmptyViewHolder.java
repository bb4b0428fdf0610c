/*
 * Wraps a row view that shows no data, so an adapter can place it without any binding step.
 */
package de.weldetia.stashcat.viewholders.channel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }
}
