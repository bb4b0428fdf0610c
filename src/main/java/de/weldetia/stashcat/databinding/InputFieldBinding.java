/*
 * Maps an inflated input-field layout into a 7-slot array and hands slots 1 to 6 to
 * InputFieldBaseBinding. Slot 0 is the root ConstraintLayout. With no variables and no included
 * layouts, the dirty flag only records whether a rebind is pending.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Input field binding with no variables and no included layouts. executeBindings() only clears
 * the flags.
 */
public class InputFieldBinding extends InputFieldBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings fills the slots only from the root and the id table
        // below.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.weldetia.stashcat.R.id.guideline_start, 1);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.guideline_end, 2);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.iv_icon, 3);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.til_input, 4);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.et_input, 5);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.bottom_spacer, 6);
    }

    /**
     * The constructor's invalidateAll call replaces the starting -1 with 0x1.
     */
    private long mDirtyFlags = -1L;
    private final ConstraintLayout layoutRoot;

    public InputFieldBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private InputFieldBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.legacy.widget.Space) bindings[6], (de.weldetia.stashcat.customs.CustomAppCompatEditText) bindings[5], (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[1], (android.widget.ImageButton) bindings[3], (com.google.android.material.textfield.TextInputLayout) bindings[4]
            );
        this.layoutRoot            = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to find the root, since the reference is now kept
        // in layoutRoot.
        this.layoutRoot.setTag(null);
        setRootTag(root);
        // Ends construction with a pending rebind, which only clears the flag.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any non-zero value marks the binding as pending, and executeBindings() ignores
                // which bits are set.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // This binding has no contained bindings, so its own flag is the whole answer.
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist here. Every id is accepted and the value is ignored.
        return true;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Clearing the flags is the only effect, and it stops hasPendingBindings() from reporting
        // pending changes again.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
