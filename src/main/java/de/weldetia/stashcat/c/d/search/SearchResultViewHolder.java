/*
 * Row holder for search results. It caches every child view in public fields for the adapter to
 * fill and carries the search parameters it was created with. Tap and long-press listeners are
 * attached only when a click callback exists, and each handler ignores input while the overlay is
 * shown. A tap on the touch area reports a plain item click; a tap elsewhere on the row reports
 * the click together with the search parameters.
 */
package de.weldetia.stashcat.c.d.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.SearchResultAdapter;
import de.weldetia.stashcat.model.SearchParameters;

/**
 * Item für Suchergebnisse
 */
public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public SearchParameters searchParameters;
    public SearchResultAdapter.ViewHolderClicks clicks;
    public ViewGroup itemLayout;
    public View overlay;
    public View touchArea;
    public ProgressBar progressBar;
    public ImageView logo;
    public TextView title;
    public TextView detail;
    public TextView date;
    public TextView badge;
    public ImageView icon;
    public FrameLayout previewContainer;

    public SearchResultViewHolder(View view, SearchResultAdapter.ViewHolderClicks clicks, SearchParameters searchParameters) {
        super(view);
        this.clicks = clicks;
        this.searchParameters = searchParameters;
        itemLayout = view.findViewById(R.id.rl_item);
        overlay = view.findViewById(R.id.overlay);
        progressBar = view.findViewById(R.id.progressBar);
        logo = view.findViewById(R.id.logo);
        title = view.findViewById(R.id.title);
        detail = view.findViewById(R.id.detail);
        badge = view.findViewById(R.id.badge);
        date = view.findViewById(R.id.date);
        touchArea = view.findViewById(R.id.touchArea);
        icon = view.findViewById(R.id.icon);
        previewContainer = view.findViewById(R.id.preview_container);

        if (this.clicks != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            touchArea.setOnClickListener(this);
        }

        // Clears any drawable the layout sets, so the logo starts empty until the adapter fills
        // it.
        logo.setImageDrawable(null);
    }

    @Override
    public void onClick(View view) {
        // Any overlay visibility other than GONE, including INVISIBLE, blocks the click.
        if (overlay.getVisibility() == View.GONE) {
            if (view == touchArea) {
                // Reached only when clicks was non-null at construction, because only then were
                // the listeners attached.
                clicks.onItemClick(view, -1, getAdapterPosition());
            } else {
                clicks.onItemClickWithParams(view, -1, getAdapterPosition(), searchParameters);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (overlay.getVisibility() == View.GONE) {

            clicks.onItemLongClick(v, -1, getAdapterPosition());
        }
        return true;
    }


}
