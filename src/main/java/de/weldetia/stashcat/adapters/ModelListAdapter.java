/*
 * Base for adapters that keep ChangeableBaseModel items in a sorted list. Subclasses set the sort
 * order through compareItems, and row clicks are reported through ViewHolderClicks.
 */
package de.weldetia.stashcat.adapters;

import android.annotation.SuppressLint;
import android.view.View;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.enums.MessageType;
import de.weldetia.stashcat_api.model.notfication.Notification;

@SuppressLint("UseSparseArrays")
public abstract class ModelListAdapter<Model extends ChangeableBaseModel<Model>, ViewHolder extends BaseViewHolder<Model>> extends SelectableListAdapter<Model, ViewHolder> {

	public String tag2 = getClass().getSimpleName();

	protected ViewHolderClicks clicks;

	public interface ViewHolderClicks {
		void onItemClick(View v, int position, int id);

		void onItemLongClick(View v, int position, int id);

		void onItemButtonClick(View v, int position, int id);
	}


	public ModelListAdapter(ViewHolderClicks clicks, Class<Model> modelClass) {
		// This adapter is both the callback's owner and the adapter it notifies. The batched
		// wrapper groups consecutive sorted-list changes into fewer notifications.
		initAdapter(modelClass, new androidx.recyclerview.widget.SortedList.BatchedCallback(new ModelDiffCallback(this, this)));
		this.clicks = clicks;
	}

	@Override
	public int getItemViewType(final int position) {

		Model item = items.get(position);
		if (!(item instanceof Notification)) {
			return R.layout.row_new;
		} else if (((Notification) item).getType() == MessageType.MARKER_CLEAR) {
			return R.layout.row_clear;
		}
		return R.layout.row_new;
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		// Clears image loading on the recycled row's view.
		AvatarLoader.clear(holder.itemView);
	}

	protected abstract int compareItems(Model model, Model other);

}
