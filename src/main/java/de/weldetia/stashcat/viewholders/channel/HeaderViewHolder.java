/*
 * Looks up the header text view once when the row is created and hands it out, so the adapter can
 * set the section title on each bind.
 */
package de.weldetia.stashcat.viewholders.channel;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView headerText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerText = itemView.findViewById(R.id.tvHeader);
    }

    public TextView getHeaderText() {
        return headerText;
    }
}
