/*
 * Shows channel rows with a fixed hash icon as the logo, on top of the data-bound content.
 */
package de.weldetia.stashcat.adapters.main;

import android.graphics.drawable.Drawable;

import androidx.databinding.ViewDataBinding;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.model.MainListChat;

public class ChannelViewHolder extends BindingViewHolder {
    /**
     * Created once from the vector resource on first construction and shared by every channel row.
     */
    private static Drawable hashIcon;

    public ChannelViewHolder(ViewDataBinding binding, ModelListAdapter.ViewHolderClicks clicks) {
        super(binding, clicks);

        if (hashIcon == null) {
            hashIcon = VectorDrawableCompat.create(binding.getRoot().getContext().getResources(), R.drawable.ic_hash_smaller, null);
        }
    }

    @Override
    public void bind(MainListChat model, boolean selected) {
        super.bind(model, selected);

        final Drawable drawable = logoView.getDrawable();

        // The drawable is replaced only when the view does not already hold the shared icon, which
        // skips a redundant set on rebinding.
        if (drawable == null || !drawable.equals(hashIcon)) {
            logoView.setImageDrawable(hashIcon);
        }
    }
}
