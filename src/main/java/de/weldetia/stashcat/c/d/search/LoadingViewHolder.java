/*
 * Holds the single text view of a loading row, looked up once; callers set its text through the
 * public field.
 */
package de.weldetia.stashcat.c.d.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public TextView loadingText;

    public LoadingViewHolder(View view) {
        super(view);
        loadingText = view.findViewById(R.id.tv_loading_text);
    }
}
