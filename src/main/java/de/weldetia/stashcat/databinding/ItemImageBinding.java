/*
 * Binds a MessageItemModel to a layout with four icons, a title and a subtitle. setItem keeps the
 * model, sets bit 1 and asks for a rebind, while invalidateAll sets bit 2. On a pass where either
 * bit is set, executeBindings takes the status icon resource, count, flag, location and mention
 * states, count text and sender name from the model and applies them. The title follows the
 * secondary icon's visibility.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.weldetia.stashcat.model.MessageItemModel;

/**
 *
 * A generic layout with information icons, title and sub title.
 */
public class ItemImageBinding extends AbstractItemImageBinding {

	private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
	/**
	 * Without an id map, every one of the seven slots comes from a binding tag in the layout.
	 */
	private static final SparseIntArray VIEW_IDS = null;
	private long dirtyFlags = -1L;

	public ItemImageBinding(DataBindingComponent bindingComponent, View view) {
		this(bindingComponent,
				view,
				ViewDataBinding.mapBindings(bindingComponent,
						view,
						7,
						INCLUDES,
						VIEW_IDS));
	}

	private ItemImageBinding(DataBindingComponent bindingComponent,
							 View view,
							 Object[] bindings) {
		// The slot order is reversed for the icons: primary is slot 6, secondary 3, tertiary 2,
		// quaternary 1; the title is 4, the subtitle 5 and the root 0.
		super(bindingComponent,
				view,
				0,
				(ImageView)bindings[6],
				(ImageView)bindings[3],
				(ImageView)bindings[2],
				(ImageView)bindings[1],
				(TextView)bindings[4],
				(TextView)bindings[5],
				(ConstraintLayout)bindings[0]);
		this.iconPrimary.setTag(null);
		this.iconSecondary.setTag(null);
		this.iconTertiary.setTag(null);
		this.iconQuaternary.setTag(null);
		this.titleText.setTag(null);
		this.subtitleText.setTag(null);
		this.rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 2 requests a full rebind; the constructor's call replaces the field's initial -1
			// with it.
			dirtyFlags = 2L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (dirtyFlags != 0) {
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		// Variable id 11 is the only one routed to setItem and any other returns false; a value of
		// another type fails the cast.
		if (11 == variableId) {
			setItem((MessageItemModel) variable);
		} else
			variableSet = false;
		return variableSet;
	}

	@Override
	public void setItem(MessageItemModel Item) {
		this.item = Item;
		synchronized (this) {
			// OR preserves a bit 2 that invalidateAll may have set and that has not yet been
			// consumed.
			dirtyFlags |= 1L;
		}
		notifyPropertyChanged(11);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// Taking and resetting the flags inside the lock means a setItem made while views are
			// written is seen on the next pass.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
		int iconSecondaryVisibility = 0;
		int iconQuaternaryVisibility = 0;
		boolean iconSecondarySelected = false;
		int iconTertiaryVisibility = 0;
		String titleTextString = null;
		int iconPrimaryImageResource = 0;
		MessageItemModel item = this.item;
		String subtitleTextString = null;
		// Mask 3 combines bit 1 from setItem and bit 2 from invalidateAll; for example, setItem
		// alone leaves flags 1, and 1 & 3 = 1, so every view below is updated.
		long itemDirtyFlags = dirtyFlags & 3;
		if (itemDirtyFlags != 0) {
			// A null model leaves the defaults, which are applied anyway: visibility 0, image
			// resource 0, null texts and not selected.
			if (item != null) {
				iconSecondaryVisibility = item.getCountVisibility();
				iconSecondarySelected = item.isFlagged();
				subtitleTextString = item.getSenderName(this.getRoot().getContext());
				iconPrimaryImageResource = item.getStatusIconRes();
				iconTertiaryVisibility = item.getLocationVisibility();
				titleTextString = item.getCountText();
				iconQuaternaryVisibility = item.getMentionsVisibility();
			}
		}
		if (itemDirtyFlags != 0) {
			this.iconPrimary.setImageResource(iconPrimaryImageResource);
			this.iconSecondary.setVisibility(iconSecondaryVisibility);
			this.iconSecondary.setSelected(iconSecondarySelected);
			this.iconTertiary.setVisibility(iconTertiaryVisibility);
			this.iconQuaternary.setVisibility(iconQuaternaryVisibility);
			TextViewBindingAdapter.setText(this.titleText, titleTextString);
			// The count visibility is reused for the title, so the title and the secondary icon
			// are always shown or hidden together.
			this.titleText.setVisibility(iconSecondaryVisibility);
			TextViewBindingAdapter.setText(this.subtitleText, subtitleTextString);
		}
	}

}
