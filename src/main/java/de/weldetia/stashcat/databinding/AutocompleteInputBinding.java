/*
 * Binds a seven-view autocomplete input layout. The public constructor has the data binding
 * library's mapBindings collect the views into an array by slot, and the private constructor hands
 * slots 1 to 6 to AutocompleteInputBindingBase while keeping slot 0, the root, here. A single
 * dirty bit drives the rebind cycle: invalidateAll sets it, hasPendingBindings reports it, and
 * executeBindings clears it without touching any view, since setVariable stores nothing.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.google.android.material.textfield.TextInputLayout;

import de.weldetia.stashcat.R;

public class AutocompleteInputBinding extends AutocompleteInputBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * No entry is given for slot 0, so mapBindings fills that slot from the root view's tag rather
     * than from an id.
     */
    @Nullable
    private static final SparseIntArray viewIdIndexes = new SparseIntArray();

    static {
        // The index layout is the same as in RecoveryInputFieldBinding: root 0, guidelines 1 and 2, icon
        // 3, input layout 4, edit field 5, spacer 6.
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

    public AutocompleteInputBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 7 is one more than the highest slot used, 6, so every mapped view has a place
        // in the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includedLayouts, viewIdIndexes));
    }

    private AutocompleteInputBinding(DataBindingComponent bindingComponent, View root, @NonNull Object[] bindings) {
        super(bindingComponent, root, 0
                , (Space) bindings[6]
                , (AppCompatMultiAutoCompleteTextView) bindings[5]
                , (Guideline) bindings[2]
                , (Guideline) bindings[1]
                , (ImageButton) bindings[3]
                , (TextInputLayout) bindings[4]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings read for slot 0, now that the slot has been filled.
        this.rootLayout.setTag(null);

        // Registers this binding with the root view so the library can find the binding from that
        // view later.
        setRootTag(root);

        // Marks the binding dirty and queues a first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards dirtyFlags, which executeBindings may read and reset while another
        // thread calls this.
        synchronized (this) {
            // Replaces the -1 set at construction, which had every bit on, with the one bit this
            // binding uses.
            dirtyFlags = 0x1L;
        }
        // Called outside the lock; requestRebind queues executeBindings rather than running it
        // here.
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
        // Copying and zeroing happen in one locked step, so an invalidateAll that lands after this
        // point keeps its bit for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is stored; the call reports true for any id.
        boolean variableSet = true;
        return variableSet;
    }
}
