/*
 * Binds a date chip layout that has no variables. The constructor maps the chip text, the content
 * text and the root. Each binding pass only clears the dirty flags, so no text is written here,
 * and chipText and contentText keep whatever is set on them directly.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;

public class DateChipAltBinding extends AbstractDateChipAltBinding {

	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;

	static {
		INCLUDES = null;
		VIEW_IDS = new SparseIntArray();
		// Both text views are found by id and placed in slots 1 and 2; slot 0 is the root layout.
		VIEW_IDS.put(R.id.date_chip, 1);
		VIEW_IDS.put(R.id.tv_content, 2);
	}

	// views
	private final ConstraintLayout rootLayout;
	// variables
	private long dirtyFlags = -1L;

	public DateChipAltBinding(DataBindingComponent bindingComponent, View view) {
		this(bindingComponent,
				view,
				ViewDataBinding.mapBindings(bindingComponent,
						view,
						3,
						INCLUDES,
						VIEW_IDS));
	}

	private DateChipAltBinding(DataBindingComponent bindingComponent,
							View view,
							Object[] bindings) {
		super(bindingComponent,
				view,
				0,
				(TextView)bindings[1],
				(TextView)bindings[2]);
		this.rootLayout = (ConstraintLayout)bindings[0];
		// Only the root's tag is cleared here.
		this.rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 1 makes hasPendingBindings report true until the next pass clears it.
			dirtyFlags = 1L;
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
		// No variables exist, so every id is reported as set and the value is ignored.
		return true;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// The flags are cleared and no view is updated.
			dirtyFlags = this.dirtyFlags;
			this.dirtyFlags = 0;
		}
	}

}
