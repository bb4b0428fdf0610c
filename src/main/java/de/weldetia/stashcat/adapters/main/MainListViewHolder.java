/*
 * Base holder for main-list rows. The constructor looks up every shared view of the row layout
 * once and exposes them as public fields for subclasses' bind methods. Taps, long taps and taps on
 * the optional touch area are forwarded to the ViewHolderClicks callback with the adapter
 * position, and a visible overlay blocks them. reset clears selectedId and hides the progress bar,
 * and subclasses must call it.
 */
package de.weldetia.stashcat.adapters.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;

public abstract class MainListViewHolder<Model> extends BaseViewHolder<Model> implements View.OnClickListener, View.OnLongClickListener {

    public ViewGroup rowContainer;
    public FrameLayout previewContainer;
    public ProgressBar progressBar;
    public ImageView logoView, iconView;
    public TextView titleView, detailView, badgeView, dateView;
    public ModelListAdapter.ViewHolderClicks clicks;
    /**
     * Id of the bound item, or -1 when none; subclasses set it in bind and compare it in their
     * image-load checks.
     */
    public long selectedId = -1L;
    public View overlay, touchArea;

    public MainListViewHolder(final View view, final ModelListAdapter.ViewHolderClicks clicks) {
        super(view);

        this.clicks = clicks;

        rowContainer = (ViewGroup) view.findViewById(R.id.rl_item);

        overlay = view.findViewById(R.id.overlay);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        logoView = (ImageView) view.findViewById(R.id.logo);

        titleView = (TextView) view.findViewById(R.id.title);
        detailView = (TextView) view.findViewById(R.id.detail);
        badgeView = (TextView) view.findViewById(R.id.badge);
        dateView = (TextView) view.findViewById(R.id.date);
        touchArea = view.findViewById(R.id.touchArea);
        iconView = (ImageView) view.findViewById(R.id.icon);
        previewContainer = (FrameLayout) view.findViewById(R.id.preview_container);

        // Listeners are registered only when clicks is set, which lets onClick and onLongClick
        // dereference clicks without a null check.
        if (this.clicks != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            if (touchArea != null) {
                touchArea.setOnClickListener(this);
            }
        }

        // Starts with an empty logo, so a new row shows no image until bind sets one.
        logoView.setImageDrawable(null);
    }

    @Override
    public void onClick(View view) {
        // An overlay that is present and not GONE swallows the tap, and INVISIBLE counts as
        // blocking too.
        if (overlay == null || overlay.getVisibility() == View.GONE) {
            if (view == touchArea) {
                clicks.onItemButtonClick(view, -1, getAdapterPosition());
            } else {
                clicks.onItemClick(view, -1, getAdapterPosition());
            }
        }

    }

    @Override
    public boolean onLongClick(View view) {
        if (overlay == null || overlay.getVisibility() == View.GONE) {
            clicks.onItemLongClick(view, -1, getAdapterPosition());
        }

        // Returns true even when the overlay blocked the callback, so the long press is always
        // consumed.
        return true;
    }

    @CallSuper
    @Override
    public void reset() {
        selectedId = -1L;
        progressBar.setVisibility(View.GONE);
    }


}
