/*
 * Binds a MessageItemModel to a row of four icons, a title and a subtitle. setItem stores the
 * model, sets bit 1 and requests a rebind; invalidateAll sets bit 2. When either bit is set,
 * executeBindings reads the status icon, the count, flag, location and mention states, the count
 * text and the sender name from the model and writes them to the views. The title shares the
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
public class ItemImageAltBinding extends AbstractItemImageAltBinding {

	private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
	/**
	 * There is no id map, so all seven slots are filled from the views' binding tags.
	 */
	private static final SparseIntArray VIEW_IDS = null;
	private long dirtyFlags = -1L;

	public ItemImageAltBinding(DataBindingComponent bindingComponent, View view) {
		this(bindingComponent,
				view,
				ViewDataBinding.mapBindings(bindingComponent,
						view,
						7,
						INCLUDES,
						VIEW_IDS));
	}

	private ItemImageAltBinding(DataBindingComponent bindingComponent,
							 View view,
							 Object[] bindings) {
		// The icons are taken in reverse slot order: slot 6 is the primary icon and slot 1 the
		// quaternary one; slots 4 and 5 are the title and subtitle, and slot 0 is the root.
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
			// Bit 2 marks a full rebind; this value replaces the initial -1 when the constructor
			// calls this method.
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
		// Only id 11 maps to setItem and other ids return false; a value that is not a
		// MessageItemModel fails the cast.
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
			// OR keeps a bit 2 that is still pending from invalidateAll.
			dirtyFlags |= 1L;
		}
		notifyPropertyChanged(11);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// The flags are copied and cleared under the lock, so a setItem during this pass is
			// kept for the next one.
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
		// Mask 3 is bit 1 (setItem) plus bit 2 (invalidateAll); for example, the flags are 2 after
		// the constructor, and 2 & 3 = 2, so the views are written on the first pass.
		long itemDirtyFlags = dirtyFlags & 3;
		if (itemDirtyFlags != 0) {
			// With a null item the zero values are still written: visibility 0, image resource 0,
			// null texts and not selected.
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
			// The title reuses the count visibility, so the count text shows and hides together
			// with the secondary icon.
			this.titleText.setVisibility(iconSecondaryVisibility);
			TextViewBindingAdapter.setText(this.subtitleText, subtitleTextString);
		}
	}

}
