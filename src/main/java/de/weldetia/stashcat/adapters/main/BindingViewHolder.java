/*
 * Base for chat rows that fill their layout through Android data binding instead of setting views
 * by hand; subclasses call bind first and then add their own logo.
 */
package de.weldetia.stashcat.adapters.main;

import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.model.MainListChat;

/**
 * Basis-ViewHolder-Klasse, die DataBinding nutzt
 *
 */
public abstract class BindingViewHolder extends MainListViewHolder<MainListChat> {
    private final ViewDataBinding binding;

    public BindingViewHolder(ViewDataBinding binding, ModelListAdapter.ViewHolderClicks clicks) {
        super(binding.getRoot(), clicks);
        this.binding = binding;
    }

    public void bind(MainListChat model, boolean selected) {
        // Set before the binding runs so that subclasses' image-load checks compare against the
        // current chat id.
        this.selectedId = model.getChat().getId();
        // Binding-Variable mit der generierten ID 12 setzen
        this.binding.setVariable(12, model);
        this.binding.executePendingBindings();

        rowContainer.setSelected(selected);
    }

    @Override
    public void reset() {
        super.reset();
    }
}
