/*
 * Binds the date chip layout with no variables. The constructor maps the chip text, the content
 * text and the root, then marks the binding dirty. executeBindings only resets the flags, so the
 * two text views keep whatever callers set on them directly.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;

/**
 * This class implements the view of the chip with the corresponding day.
 * */
public class DateChipBinding extends AbstractDateChipBinding {

	private static final ViewDataBinding.IncludedLayouts INCLUDES;
	private static final SparseIntArray VIEW_IDS;

	static {
		INCLUDES = null;
		VIEW_IDS = new SparseIntArray();
		// The ids place the chip text in slot 1 and the content text in slot 2, matching the casts
		// in the constructor; the root is slot 0.
		VIEW_IDS.put(R.id.date_chip, 1);
		VIEW_IDS.put(R.id.tv_content, 2);
	}

	// views
	private final ConstraintLayout rootLayout;
	// variables
	private long dirtyFlags = -1L;

	public DateChipBinding(DataBindingComponent bindingComponent, View view) {
		this(bindingComponent,
				view,
				ViewDataBinding.mapBindings(bindingComponent,
						view,
						3,
						INCLUDES,
						VIEW_IDS));
	}

	private DateChipBinding(DataBindingComponent bindingComponent,
							View view,
							Object[] bindings) {
		super(bindingComponent,
				view,
				0,
				(TextView)bindings[1],
				(TextView)bindings[2]);
		this.rootLayout = (ConstraintLayout)bindings[0];
		// Only the root's tag is cleared; the text views are not touched.
		this.rootLayout.setTag(null);
		setRootTag(view);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 1 keeps hasPendingBindings true until the next pass clears it; this value
			// replaces the initial -1 set on the field.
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
        // No variable is declared, so every id is accepted and its value discarded.
        return true;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = this.dirtyFlags;
			// Nothing is bound, so the pass only resets the flags.
			this.dirtyFlags = 0;
		}
	}

}
