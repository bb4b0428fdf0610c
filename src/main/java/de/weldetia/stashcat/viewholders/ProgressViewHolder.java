/*
 * Inflates the progress row into the parent without attaching it, since RecyclerView attaches rows
 * itself; bind and reset do nothing because the row shows no model data.
 */
package de.weldetia.stashcat.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.weldetia.stashcat.R;

public class ProgressViewHolder<Model> extends BaseViewHolder<Model> {
    public ProgressViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_progress, parent, false));
    }

    @Override
    public void reset() {
    }

    @Override
    public void bind(Model model, boolean showAvatar) {
    }
}
