package de.weldetia.stashcat.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for list rows that bind one model; each subclass decides how showAvatar and reset apply.
 */
public abstract class BaseViewHolder<Model> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds the given model with the view.
     *
     * @param model model for binding
     */
    public abstract void bind(Model model, boolean showAvatar);

    /**
     * Reset the viewholder to its initial state
     */
    public abstract void reset();
}
