/*
 * Binds a six-view layout holding a text view, a copy button, two guidelines and a spacer.
 * mapBindings puts the root in slot 0 and the id-mapped views in slots 1 to 5; the private
 * constructor passes those five to RecoveryCodeBindingBase and keeps the root. invalidateAll,
 * hasPendingBindings and executeBindings share one dirty bit, and executeBindings writes to no
 * view.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import de.weldetia.stashcat.R;

public class RecoveryCodeBinding extends RecoveryCodeBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Slots 1 and 2 are the start and end guidelines, the same slots the two input field bindings
     * use.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {
        viewIdIndexes.put(R.id.guideline_start, 1);
        viewIdIndexes.put(R.id.guideline_end, 2);
        viewIdIndexes.put(R.id.tv_recovery, 3);
        viewIdIndexes.put(R.id.button_copy, 4);
        viewIdIndexes.put(R.id.bottom_spacer, 5);
    }

    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    // dirtyFlags
    private long dirtyFlags = -1;

    public RecoveryCodeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is one past the highest slot, 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIdIndexes));
    }

    private RecoveryCodeBinding(DataBindingComponent bindingComponent, View root, @NonNull Object[] bindings) {
        // guidelineEnd (slot 2) precedes guidelineStart (slot 1) in the base parameters; both are
        // Guidelines, so the compiler would not catch them swapped.
        super(bindingComponent, root, 0
                , (Space) bindings[5]
                , (Button) bindings[4]
                , (Guideline) bindings[2]
                , (Guideline) bindings[1]
                , (TextView) bindings[3]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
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
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and reset happen together under the lock; a later invalidateAll sets the bit again
        // for the next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
