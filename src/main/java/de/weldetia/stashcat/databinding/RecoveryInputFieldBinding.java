/*
 * Binds a seven-view input field layout to LegacyInputFieldBaseBinding: mapBindings gathers the
 * root and six id-mapped views, and the private constructor casts slots 1 to 6 for the superclass
 * while keeping the root. Its slot layout and dirty bit cycle match AutocompleteInputBinding, but
 * slot 5 is cast to CustomAppCompatEditText rather than a multi-autocomplete field.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.google.android.material.textfield.TextInputLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.CustomAppCompatEditText;

public class RecoveryInputFieldBinding extends LegacyInputFieldBaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Slot 0 has no entry here; mapBindings fills it from the root view's tag.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {
        viewIdIndexes.put(R.id.guideline_start, 1);
        viewIdIndexes.put(R.id.guideline_end, 2);
        viewIdIndexes.put(R.id.iv_icon, 3);
        viewIdIndexes.put(R.id.til_input, 4);
        viewIdIndexes.put(R.id.et_input, 5);
        viewIdIndexes.put(R.id.bottom_spacer, 6);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // dirtyFlags
    private long dirtyFlags = -1;

    public RecoveryInputFieldBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 covers slots 0 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIdIndexes));
    }

    private RecoveryInputFieldBinding(DataBindingComponent bindingComponent, View root, @NonNull Object[] bindings) {
        // These casts must match the superclass parameter types; a layout whose et_input is
        // another view type fails here with a ClassCastException.
        super(bindingComponent, root, 0
                , (Space) bindings[6]
                , (CustomAppCompatEditText) bindings[5]
                , (Guideline) bindings[2]
                , (Guideline) bindings[1]
                , (ImageButton) bindings[3]
                , (TextInputLayout) bindings[4]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag mapBindings read for slot 0.
        this.rootLayout.setTag(null);

        setRootTag(root);

        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means a pass is owed; once executeBindings resets the flags this returns
            // false until invalidateAll runs again.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Every variable id is accepted and nothing is kept.
        return true;
    }
}
