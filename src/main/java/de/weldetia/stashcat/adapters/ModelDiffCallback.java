/*
 * Tells ModelListAdapter's sorted list whether a matched model needs rebinding, in addition to
 * where each model goes.
 */
package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

/**
 * Sorting and change detection for ModelListAdapter's sorted list; order comes from the owner's
 * compareItems.
 */
class ModelDiffCallback extends SortedListAdapterCallback<ChangeableBaseModel> {
	final ModelListAdapter owner;

	ModelDiffCallback(ModelListAdapter owner, RecyclerView.Adapter adapter) {
		super(adapter);
		this.owner = owner;
	}

	@Override
	public int compare(ChangeableBaseModel model, ChangeableBaseModel model2) {
		return owner.compareItems(model, model2);
	}

	@Override
	public boolean areContentsTheSame(ChangeableBaseModel model, ChangeableBaseModel model2) {
		return !model.isChanged(model2);
	}

	@Override
	public boolean areItemsTheSame(ChangeableBaseModel oldItem, ChangeableBaseModel newItem) {
		return oldItem.equals(newItem);
	}


}
